/*
 * Stand-in for ShareSDK's OnekeyShare, which no registry serves. The setters keep the data;
 * show and share post it to the chosen platform with this class's own listener, which toasts the
 * outcome. No editing page is shown.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stores each setter's value in one map; show() pairs that map with the platform named under
 * "platform" and passes it to share(), which copies nine string fields into ShareParams, lets the
 * customize callback edit them, then posts them with the toasting listener. Unlike the SDK's
 * show(), no platform list opens, and the silent, notification, venue and app-name values are kept
 * but never read.
 */
public class OnekeyShare {
	private final HashMap<String, Object> data = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;
	private Context context;

	public void setNotification(int icon, String title) {
		data.put("notificationIcon", icon);
		data.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		data.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		data.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		data.put("text", text);
	}

	public void setImagePath(String imagePath) {
		data.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		data.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		data.put("url", url);
	}

	public void setComment(String comment) {
		data.put("comment", comment);
	}

	public void setSite(String site) {
		data.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		data.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		data.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		data.put("venueDescription", venueDescription);
	}

	public void setAppName(String appName) {
		data.put("appName", appName);
	}

	public void setSilent(boolean silent) {
		data.put("silent", silent);
	}

	public void setPlatform(String platform) {
		data.put("platform", platform);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public HashMap<String, Object> getData() {
		return data;
	}

	public void setActivity(Activity activity) {
		context = activity;
	}

	public void show(Context context) {
		this.context = context;
		HashMap<Platform, HashMap<String, Object>> shares = new HashMap<Platform, HashMap<String, Object>>();
		shares.put(ShareSDK.getPlatform(context, (String) data.get("platform")), data);
		share(shares);
	}

	public void share(HashMap<Platform, HashMap<String, Object>> shares) {
		for (Map.Entry<Platform, HashMap<String, Object>> entry : shares.entrySet()) {
			Platform platform = entry.getKey();
			HashMap<String, Object> values = entry.getValue();
			Platform.ShareParams params = new Platform.ShareParams();
			params.title = (String) values.get("title");
			params.titleUrl = (String) values.get("titleUrl");
			params.text = (String) values.get("text");
			params.url = (String) values.get("url");
			params.imageUrl = (String) values.get("imageUrl");
			params.imagePath = (String) values.get("imagePath");
			params.site = (String) values.get("site");
			params.siteUrl = (String) values.get("siteUrl");
			params.comment = (String) values.get("comment");
			if (customizeCallback != null) {
				customizeCallback.onShare(platform, params);
			}
			platform.setPlatformActionListener(listener);
			platform.share(params);
		}
	}

	private final PlatformActionListener listener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
		}
	};
}
