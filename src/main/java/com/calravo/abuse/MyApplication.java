/*
 * Starts app-wide services and keeps shared state for the screens. onCreate stores the one
 * instance, builds the image loader and installs a crash reporter that posts each uncaught
 * exception's trace, version and device to the crash server before chaining to the earlier
 * handler. Screens register themselves with addActivity so that exit can close them all at once.
 * getInstance returns null until onCreate has run, so nothing may call it earlier.
 */
package com.calravo.abuse;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.UriHelper;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.MyConstant;
import com.calravo.abuse.vo.MyRequest;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application implements MyConstant {
	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static MyApplication instance;
	/**
	 * Filled by addActivity; only exit empties it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private MyImageLoader loader;
	private int responseErrorCode;
	private boolean not_loop;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loader = new MyImageLoader();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		installCrashReporter();
	}

	/**
	 * Reports an uncaught exception to the crash server, then hands it on to the handler that
	 * was there before.
	 */
	private void installCrashReporter() {
		// Captured before it is replaced, so the new handler can still hand each exception on to
		// it.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				Map<String, String> map = new HashMap<String, String>();
				map.put(APP_KEY, "android");
				map.put("version", ActivityUtil.getVersionName(MyApplication.this));
				map.put("device", Build.MODEL + " " + Build.VERSION.RELEASE);
				map.put("error", trace.toString());
				MyRequest req = new MyRequest(UriHelper.CRASH_HOST, UriHelper.CRASH_PATH, map);
				try {
					// get blocks the crashing thread for up to 20 seconds so the report has time
					// to go out. A timeout, an interruption or a failure inside the task lands in
					// the catch and is only printed, so the previous handler is still reached.
					new BetterNetWorkTask(MyApplication.this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, MyApplication.this, CRASH, req)
							.get(20, TimeUnit.SECONDS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With no previous handler the report is sent, but nothing further happens with
				// the exception.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public MyImageLoader getLoader() {
		return loader;
	}

	public int getResponseErrorCode() {
		return responseErrorCode;
	}

	public void setResponseErrorCode(int responseErrorCode) {
		this.responseErrorCode = responseErrorCode;
	}

	public void addActivity(Activity activity) {
		// contains uses equals, which is identity for activities, so adding the same screen twice
		// keeps a single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every activity the app has opened.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, because removing from an ArrayList during
		// a for-each throws ConcurrentModificationException.
		activities.clear();
	}

	public void setNot_loop(boolean not_loop) {
		this.not_loop = not_loop;
	}
}
