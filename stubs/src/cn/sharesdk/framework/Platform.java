/*
 * Stand-in for a ShareSDK platform, which no registry serves. showUser signs in a local account
 * (kept until removeAccount) and reports its profile; share logs what would be posted and reports
 * success. Callbacks come on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Random;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private final String name;
	private final SharedPreferences accounts;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
		accounts = context.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE);
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return accounts.contains(name);
	}

	public void removeAccount() {
		accounts.edit().remove(name).commit();
	}

	/**
	 * Unlike ShareSDK, which asks the platform for the profile, this stub makes up a stored id and
	 * ignores account.
	 */
	public void showUser(String account) {
		if (!isValid()) {
			accounts.edit().putString(name, String.valueOf(1000000000L + new Random().nextInt(999999999))).commit();
		}
		String id = accounts.getString(name, null);
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", id);
		user.put("name", name + "用户" + id.substring(id.length() - 4));
		user.put("profile_image_url", "");
		user.put("avatar_large", "");
		user.put("avatar_hd", "");
		report(ACTION_USER_INFOR, user);
	}

	/**
	 * Unlike ShareSDK, which posts to the platform, this stub only logs and reports success.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " shares: " + params.title + " | " + params.text + " | " + params.url);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("title", params.title);
		report(ACTION_SHARE, res);
	}

	private void report(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String url;
		public String imageUrl;
		public String imagePath;
		public String site;
		public String siteUrl;
		public String comment;
		public int shareType;
	}
}
