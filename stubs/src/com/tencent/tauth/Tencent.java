/*
 * Stand-in for the QQ open SDK (sign-in and Qzone sharing), which no registry serves. There is no
 * QQ app here: login opens a local session at once, whose openid is fixed for the app id and
 * package, and story logs what would be posted. Callbacks come on the main thread. One instance
 * per app id, as the SDK keeps it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
	private final String appId;
	private Context context;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId);
			instances.put(appId, tencent);
		}
		tencent.context = context;
		return tencent;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(appId + ":" + context.getPackageName()).getBytes());
			openId = String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
	}

	public void story(Activity activity, Bundle params, IUiListener listener) {
		Log.i("Tencent", "story: " + params.getString("title") + " | " + params.getString("summary"));
		complete(listener, new JSONObject());
	}

	private void complete(final IUiListener listener, final JSONObject response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the session opens in login, no QQ activity answers here
	}
}
