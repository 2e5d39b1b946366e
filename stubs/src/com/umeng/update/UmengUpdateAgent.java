/*
 * Replacement for Umeng's update check, which no registry serves. update() asks the update
 * server, off the main thread, whether a version newer than the installed one exists (only on
 * wifi), then reports to the listener on the main thread; with auto popup on, a newer version
 * also shows the update dialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the package name and installed versionCode as query parameters to UPDATE_URL, and takes
 * the JSON reply's "update" flag as status 0 or 1. A non-200 reply, unparsable JSON or any other
 * exception gives status 3. Unlike the SDK, which downloads the package in the app, the dialog's
 * update button opens the returned path with ACTION_VIEW.
 */
public class UmengUpdateAgent {
	private static final String UPDATE_URL = "http://update.example/check";
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
			main.post(new Runnable() {
				@Override
				public void run() {
					report(context, 2, null);
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UpdateResponse response = ask(context);
				main.post(new Runnable() {
					@Override
					public void run() {
						report(context, response == null ? 3 : response.hasUpdate ? 0 : 1, response);
					}
				});
			}
		}).start();
	}

	private static UpdateResponse ask(Context context) {
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			HttpURLConnection connection = (HttpURLConnection) new URL(UPDATE_URL + "?package="
					+ context.getPackageName() + "&version_code=" + versionCode).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			UpdateResponse response = new UpdateResponse();
			response.hasUpdate = json.getBoolean("update");
			response.version = json.optString("version");
			response.updateLog = json.optString("update_log");
			response.path = json.optString("path");
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	private static void report(Context context, int status, UpdateResponse response) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
		if (updateAutoPopup && status == 0) {
			showUpdateDialog(context, response);
		}
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
