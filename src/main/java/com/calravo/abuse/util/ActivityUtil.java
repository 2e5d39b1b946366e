/*
 * Static helpers for activities: window setup before the content view, the slide transitions, dp
 * to pixel conversion, the app's version name and a short toast. None of them keeps state.
 */
package com.calravo.abuse.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calravo.abuse.R;

public class ActivityUtil {

	/** Call before setContentView. */
	public static void setFullScreen(Activity activity) {
		hideTitleBar(activity);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Call before setContentView. */
	public static void hideTitleBar(Activity activity) {
		// requestWindowFeature throws once content has been set, which is why both this and
		// setFullScreen must come first in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setScreenVertical(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Slides the screens: back ones close, others open.
	 */
	public static void runActivityAnim(Activity activity, boolean isBack) {
		if (isBack) {
			// overridePendingTransition affects only the transition of the finish or startActivity
			// call just made.
			activity.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
		} else {
			activity.overridePendingTransition(R.anim.activity_open_enter,
					R.anim.activity_open_exit);
		}
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
