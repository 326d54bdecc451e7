/*
 * Typed get and put wrappers over one private preferences file. Each put commits its own edit
 * synchronously, so several puts mean several disk writes.
 */
package com.js.autochangers.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (service state, timer, order, floating button, notification), all in one
 * shared-preferences file.
 */
public class SharedPrefUtil {

	private static final String PREF_NAME = "AutoChangersPref";

	private SharedPreferences pref;

	public SharedPrefUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void put(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public boolean getValue(String key, boolean defValue) {
		// Reading a key that was stored with the other type throws ClassCastException, so each key
		// must keep one type.
		return pref.getBoolean(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return pref.getInt(key, defValue);
	}
}
