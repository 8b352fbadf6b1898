/*
 * Holds a service call's named arguments in insertion order, together with the UMActivity they
 * belong to. Arguments arrive from a JSON object through loadParameterFromJSONObject, or one at a
 * time through put. Services read them through the typed getters. toJSONObject turns the whole
 * set, callback_object included, into the JSON that is passed to a callback.
 */
package com.galnovex.uap.um.base;

import com.galnovex.uap.um.core.UMActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The named arguments of one service call, and the activity it runs for.
 */
public class UMEventArgs {

	private final UMActivity mActivity;
	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	public UMEventArgs(UMActivity activity) {
		mActivity = activity;
	}

	public static UMEventArgs obtain(UMActivity activity) {
		return new UMEventArgs(activity);
	}

	public UMActivity getUMActivity() {
		return mActivity;
	}

	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}

	public Set<String> keySet() {
		// Returns a live view: removing a key from it removes that argument.
		return mValues.keySet();
	}

	/**
	 * The value as text, or "" when there is none.
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		Object value = mValues.get(key);
		// JSONObject.NULL counts as missing because a JSON null loaded from JSON is stored as that
		// marker, not as null.
		return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = mValues.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Text is parsed ignoring case: "TRUE" gives true, while "yes" or the number 1 give false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	/**
	 * The value as a JSON array, parsed from its text when it is not one; null when it is none.
	 */
	public JSONArray getJSONArray(String key) {
		Object value = mValues.get(key);
		if (value == null || value instanceof JSONArray) {
			return (JSONArray) value;
		}
		try {
			// Text "[1,2]" gives a two-element array; text that is not an array, such as "abc",
			// gives null.
			return new JSONArray(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The arguments as one JSON object.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> value : mValues.entrySet()) {
			try {
				// A value that JSONObject rejects, such as a NaN double, is printed and left out,
				// and the other entries still go in.
				json.put(value.getKey(), value.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public void loadParameterFromJSONObject(JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys already present are overwritten, and opt keeps a JSON null as JSONObject.NULL.
			mValues.put(key, json.opt(key));
		}
	}
}
