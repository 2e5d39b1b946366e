package com.calravo.abuse.util;

import android.util.Log;

import com.calravo.abuse.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class LogUtil {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
