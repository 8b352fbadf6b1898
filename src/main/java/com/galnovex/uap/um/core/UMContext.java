/*
 * Maps field names to string values for one activity. An unknown field reads as null, and setting
 * a field again replaces its value.
 */
package com.galnovex.uap.um.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The values bound to one activity's fields, by field name.
 */
public class UMContext {

	private final Map<String, String> mValues = new HashMap<String, String>();

	public void setValue(String field, String value) {
		mValues.put(field, value);
	}

	public String getValue(String field) {
		return mValues.get(field);
	}
}
