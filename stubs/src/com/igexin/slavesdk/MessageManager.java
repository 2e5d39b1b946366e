/*
 * Stand-in for the Getui push SDK, which no registry serves: it keeps the context and tags.
 */
package com.igexin.slavesdk;

import android.content.Context;

import com.igexin.sdk.aidl.Tag;

public class MessageManager {
	private static final MessageManager instance = new MessageManager();
	private Context context;
	private Tag[] tags;

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public void setTag(Context context, Tag[] tags) {
		this.tags = tags;
	}
}
