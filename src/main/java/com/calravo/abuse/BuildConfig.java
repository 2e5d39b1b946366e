package com.calravo.abuse;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
