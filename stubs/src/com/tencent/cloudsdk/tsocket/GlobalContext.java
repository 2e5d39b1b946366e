/*
 * Stand-in for Tencent's cloud socket SDK, which no registry serves: it keeps the context.
 */
package com.tencent.cloudsdk.tsocket;

import android.content.Context;

public class GlobalContext {
	private static Context context;

	public static void setContext(Context context) {
		GlobalContext.context = context.getApplicationContext();
	}
}
