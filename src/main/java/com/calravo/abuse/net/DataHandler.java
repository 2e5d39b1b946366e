/*
 * Performs an HTTP GET or POST through the shared HttpAgent and returns the response body, or
 * null. Each method makes a first attempt. If the returned status is not the success code, it
 * makes one more attempt with a different final argument before giving up.
 */
package com.calravo.abuse.net;

import android.content.Context;

import com.calravo.abuse.MyApplication;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.MyConstant;

import java.util.Map;

public class DataHandler implements MyConstant {
	private HttpAgent agent;
	private static final String TAG = "DataHandler";

  	public DataHandler(Context context) {
		agent = HttpAgent.getInstance();
	}

	public String getDataByJson(String url, String jsonStr,
			boolean getOrPost) {
		String[] result = null;
		String value;
		if (getOrPost) {
			result = agent.requestByGet(url, jsonStr, 0);
		} else {
			result = agent.requestByPost(url, jsonStr, 0);
		}
		// The agent returns a pair: the status code string at index 0 and the body at index 1.
		if (result != null && checkNetworkStatus(result[0])) {
			value = result[1];
			if (value != null) {
				LogUtil.i("Frame", "getDataByJson----" + value);
			}
		} else {
			System.out.println("reconnect");
			if (getOrPost) {
				result = agent.requestByGet(url, jsonStr, 1);
			} else {
				result = agent.requestByPost(url, jsonStr, 1);
			}
			if (result != null && checkNetworkStatus(result[0])) {
				value = result[1];
				if (value != null) {
					System.out.println(value);
				}
			} else {
				// On final failure the numeric status is stored on the application; a missing or
				// non-numeric status is stored as 0.
				int responseCode = 0;
				if (result != null) {
					try {
						responseCode = Integer.parseInt(result[0]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				MyApplication.getInstance().setResponseErrorCode(responseCode);
				// 下载失败，返回空
				value = null;
			}
		}
		return value;
	}

	public String getDataByMap(String url, Map<String, String> params,
			boolean getOrPost) {
		LogUtil.i(TAG, "getDataByMap---");
		// Unlike getDataByJson, any exception here is caught and turned into null, and no error
		// code is recorded.
		try {
			String[] result = null;
			if (getOrPost) {
				result = agent.requestByGet(url, params, 0);
			} else {
				result = agent.requestByPost(url, params, 0);
			}
			if (result != null && checkNetworkStatus(result[0])) {
				String jsonStr = result[1];
				if (jsonStr != null) {
					LogUtil.i(TAG, "jsonStr---" + jsonStr);
				}
				return jsonStr;
			} else {
				if (getOrPost) {
					result = agent.requestByGet(url, params, 1);
				} else {
					result = agent.requestByPost(url, params, 1);
				}
				if (result != null && checkNetworkStatus(result[0])) {
					return result[1];
				}
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "Exception---" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Success requires an exact string match with CODE_HTTP_SUCCEED.
	 */
	private boolean checkNetworkStatus(String result) {
		return ( CODE_HTTP_SUCCEED.equals( result) );
	}
}
