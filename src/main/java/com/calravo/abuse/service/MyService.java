/*
 * A bound service that requests the count of new items and broadcasts it. onTransact posts the
 * showtime to the new-list endpoint on a BetterNetWorkTask, passing itself as both context and
 * callback. The parsed NewsItem returns through handle, which sends a broadcast when the status is
 * 0.
 */
package com.calravo.abuse.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.callback.DataCallback;
import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.NetRequest;
import com.calravo.abuse.net.UriHelper;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.MyConstant;
import com.calravo.abuse.vo.MyRequest;
import com.calravo.abuse.vo.NewsItem;

public class MyService extends Service implements DataCallback, MyConstant {
	private final IBinder binder = new LocalBinder();
	private String result;
	private NewsItem newsItem;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {
		switch (tag) {
		   // count of new items
		   case NEW_LIST:
			   if (object != null) {
					newsItem = (NewsItem) object;
					// The count string travels as the "count" extra; any other status sends
					// nothing.
					if (newsItem.getStatus() == 0) {
						result = newsItem.getNum();
						Intent intent = new Intent("com.calravo.abuse.remind");
						intent.putExtra("count", result);
						MyService.this.sendBroadcast(intent);
					}
				}
		}

	}

	/**
	 * Lets in-process clients obtain the service instance directly, so they can call onTransact.
	 */
	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	/**
	 * Serializes both fields to a JSON string, the parameter form that NetRequest requires.
	 */
	public String generateParams(long showtime) {
		JSONObject parameters = new JSONObject();
		parameters.put("app_key", "android");
		parameters.put("showtime", showtime);
		return parameters.toString();
	}

	public void onTransact(Intent intent) {

		if (intent != null) {
			LogUtil.i("service", "onTransact");
			// A missing showtime extra defaults to 0.
			long showtime = intent.getLongExtra("showtime", 0);
			String params = generateParams(showtime);
			MyRequest req = new MyRequest(UriHelper.REALM_NAME,
					UriHelper.URL_NEWLIST_PATH, params);
			new BetterNetWorkTask(this).execute(MyService.this,
					NEW_LIST,
					new NetRequest(req, false, NewsItem.class));
		}
	}
}
