/*
 * Edits the share parameters in place by platform name. Platforms other than the two named go
 * through unchanged.
 */
package com.calravo.abuse.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * Sets, per platform, what is shared differently there.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	private static final int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ("SinaWeibo".equals(platform.getName())) {
			// 微博正文限140字
			String text = paramsToShare.text;
			// substring counts UTF-16 units, so a text of 150 characters keeps only its first 140.
			if (text != null && text.length() > WEIBO_MAX_LENGTH) {
				paramsToShare.text = text.substring(0, WEIBO_MAX_LENGTH);
			}
		} else if ("ShortMessage".equals(platform.getName())) {
			// 短信只发文字
			paramsToShare.imageUrl = null;
			paramsToShare.imagePath = null;
		}
	}
}
