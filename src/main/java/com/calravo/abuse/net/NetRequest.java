/*
 * Bundles a request, its GET-or-POST flag and a target class. getRequestResult fetches the body
 * through DataHandler and parses it with fastjson into that class, so the request's parameters
 * must be a String.
 */
package com.calravo.abuse.net;

import com.alibaba.fastjson.JSON;
import com.calravo.abuse.vo.MyRequest;

/**
 *封装把服务器字符串解析成Class对象
 */
 public class NetRequest <T> {
	private MyRequest req;
	private boolean get;
	private Class <T> mClass;

	public T getRequestResult(DataHandler dataHandler) {
		String result = dataHandler.getDataByJson(req.getAuthority() + req.getPath(),
				(String) req.getParamers(), get);
		return JSON.parseObject(result, mClass);
	}

	public NetRequest(MyRequest req, boolean get, Class <T> mClass) {
		this.req = req;
		this.get = get;
		this.mClass = mClass;
	}
}
