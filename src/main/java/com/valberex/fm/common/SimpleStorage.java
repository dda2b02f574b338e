/*
 * Every method reads or writes one typed value in the app-private store STORAGE_APP, fetched anew
 * by getPreferences on each call; writes go through a fresh editor.
 */
package com.valberex.fm.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the values kept in the preference store STORAGE_APP. A getter gives the default
 * only when the key is absent, and setString with null removes the key.
 */
public class SimpleStorage implements Constants {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(STORAGE_APP, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value, but a process crash just after may lose it.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		// A key stored under another type, say by setString, makes this throw ClassCastException
		// instead of returning defValue.
		return getPreferences(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static float getFloat(Context context, String key, float defValue) {
		return getPreferences(context).getFloat(key, defValue);
	}

	public static void setFloat(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).apply();
	}
}
