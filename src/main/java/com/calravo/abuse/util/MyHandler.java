/*
 * Sends every message given to one shared Handler on to all registered callbacks, in the order
 * they were added. The no-argument Handler constructor binds the single lazily created instance to
 * the Looper of whichever thread first calls getInstance. The callback list is static.
 */
package com.calravo.abuse.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class MyHandler extends Handler {
	private static final String TAG = "MyHandler";
	private static ArrayList<HandlerCallBack> list = new ArrayList<HandlerCallBack>();
	private static MyHandler mMyHandler;

	private MyHandler() {
	}

	public static MyHandler getInstance() {
		if (mMyHandler == null) {
			mMyHandler = new MyHandler();
		}
		return mMyHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtil.i(TAG, list.size() + "");
		// A callback must not add or remove listeners while this loop runs. The ArrayList iterator
		// would throw ConcurrentModificationException.
		for (HandlerCallBack mHandlerCallBack : list) {
			mHandlerCallBack.handleMessage(msg);

		}
	}

	public void addListener(HandlerCallBack mHandlerCallBack) {
		list.add(mHandlerCallBack);
	}

	public void removeListener(HandlerCallBack mHandlerCallBack) {
		if (list.contains(mHandlerCallBack)) {
			list.remove(mHandlerCallBack);
		}
	}

	public interface HandlerCallBack {
		public void handleMessage(Message msg);
	}
}
