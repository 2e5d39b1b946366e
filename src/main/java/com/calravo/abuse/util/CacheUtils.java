package com.calravo.abuse.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {
	/** The app's own cache folder for the user's files (recordings, the tip voice). */
	public static File getUserCache(Context context) {
		File dir = new File(context.getCacheDir(), "user");
		dir.mkdirs();
		return dir;
	}

	/** The external cache folder for downloaded voices, or the internal one without storage. */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
