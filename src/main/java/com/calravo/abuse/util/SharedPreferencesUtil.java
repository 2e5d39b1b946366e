/*
 * Wraps one private preferences file in typed getters and setters. Each write opens its own editor
 * and commits at once, blocking until the value is on disk.
 */
package com.calravo.abuse.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the preferences file MyConstant.PER_FILE.
 */
public class SharedPreferencesUtil {
	/**
	 * The key that isFirstInstall reads and setInstalled writes. Until it has been written,
	 * isFirstInstall returns true.
	 */
	private static final String INSTALLED = "installed";
	private final SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(MyConstant.PER_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key as the wrong type, such as a String getter on an int value, throws
	 * ClassCastException.
	 */
	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * Stores the value; null removes the key.
	 */
	public void setValue(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	public void setValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void setValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public boolean isFirstInstall(Context context) {
		return !getValue(INSTALLED, false);
	}

	public void setInstalled(Context context) {
		setValue(INSTALLED, true);
	}
}
