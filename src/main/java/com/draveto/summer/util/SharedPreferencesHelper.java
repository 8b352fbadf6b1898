/*
 * Stores and reads single values in the private "summer_data" preferences file. The typed put or
 * get is chosen from the runtime class of the value or the default. A value that saveData stored
 * as text must be read back with a String or null default.
 */
package com.draveto.summer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences, typed by the value (or default) given.
 */
public class SharedPreferencesHelper {

	private static final String FILE_NAME = "summer_data";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, null included, is kept as its String.valueOf text: a Double 2.5
			// becomes "2.5", and null becomes "null".
			editor.putString(key, String.valueOf(value));
		}
		// commit writes before it returns; its success flag is not checked.
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defaultValue) {
		SharedPreferences sp = preferences(context);
		// A default whose type differs from the type the key holds makes SharedPreferences throw
		// ClassCastException.
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// Any other default, or none, reads the key as a string; a Double default of 0.0 reads a
		// stored "2.5" back as text.
		return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
	}
}
