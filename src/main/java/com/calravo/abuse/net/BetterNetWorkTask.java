/*
 * Runs one network request on a background task and hands the result to a DataCallback. Callers
 * pass params as callback-or-context, an Integer tag, and optionally a request object. A
 * NetRequest is executed generically; otherwise the tag picks a built-in action. On success or
 * error, after delivers the result, or null, with the same tag.
 */
package com.calravo.abuse.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.calravo.abuse.MyApplication;
import com.calravo.abuse.callback.DataCallback;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.MyConstant;
import com.calravo.abuse.vo.MyRequest;
import com.calravo.abuse.vo.QQInfo;

import java.util.Map;

public class BetterNetWorkTask extends BetterAsyncTask<Object, Integer, Object>
		implements MyConstant {
	private static final String TAG = "NetWorkTask";
	/**
	 * Holds the most recently constructed task, so cancelTask reaches only that one.
	 */
	private static BetterNetWorkTask workTask;
	private DataCallback callback;
	private int tag;

	public BetterNetWorkTask(Context context) {
		super(context);
		BetterNetWorkTask.workTask = this;
	}

	@Override
	protected void before(Context context) {
		super.before(context);

	}

	@Override
	protected Object doCheckedInBackground(Context context, Object... params)
			throws Exception {
		// The first param may be both a DataCallback and a Context, as a Service is, in which case
		// both checks apply.
		if (params[0] instanceof DataCallback) {
			callback = (DataCallback) params[0];
		}
		if (params[0] instanceof Context) {
			context = (Context) params[0];
		}
		// params[1] must be an Integer; it becomes the tag passed back to the callback.
		tag = (Integer) params[1];
		DataHandler dataHandler = new DataHandler(context);
		if (params.length >= 3 && params[2] instanceof NetRequest) {
			LogUtil.i("Frame", "NetRequest----");
			return ((NetRequest) params[2]).getRequestResult(dataHandler);
		} else {
			switch (tag) {
			// crash report upload
			case CRASH:
			if (params.length >= 3 && params[2] instanceof MyRequest) {
				LogUtil.i(TAG, "CRASH---");
				MyRequest req = (MyRequest) params[2];
				return dataHandler.getDataByMap(req.getAuthority()
						+ req.getPath(), (Map<String, String>) req
						.getParamers(), false);
			}
			// QQ login
			case QQ_LOGIN:
				if (params.length >= 3 && params[2] instanceof MyRequest) {
					LogUtil.i(TAG, "QQ_LOGIN---");
					MyRequest req = (MyRequest) params[2];
					String result = dataHandler.getDataByMap(req.getAuthority()
							+ req.getPath(), (Map<String, String>) req
							.getParamers(), true);
					return JSON.parseObject(result, QQInfo.class);
				}
			// clear image cache
			case CLEAR:
				MyApplication.getInstance().getLoader().clearDiscCache();
				MyApplication.getInstance().getLoader().clearMemoryCache();
				return true;
			default:
				return super.doCheckedInBackground(context, params);
			}

		}

	}

	public static void cancelTask() {
		if (workTask != null && !workTask.isCancelled()) {
			workTask.cancel(true);
		}
	}

	@Override
	protected void handleError(Context context, Exception e) {
		LogUtil.i(TAG, "error-------");
		// Errors are reported as a null result through the same path as success.
		after(context, null);
	}

	@Override
	protected void after(Context context, Object object) {
		// The callback fires only when the context given to after is itself a DataCallback and a
		// callback was found in params[0].
		if (context instanceof DataCallback) {
			if (callback != null) {
				LogUtil.i(TAG, "after---");
				callback.handle(tag, object);
			}
		}
	}

}
