/*
 * Builds an HTTP request from a URL, a method and an optional body, sends it with
 * HttpURLConnection and reads the whole answer into memory as a UTF-8 string. The public methods
 * only choose the method and the body: form or JSON for POST, a query string for the map GET.
 * getInstance hands out one shared agent, which keeps no per-request state.
 */
package com.calravo.abuse.net;

import com.calravo.abuse.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. Each request returns {status code, body}, or null when no
 * answer came. A later attempt waits longer for the answer.
 */
public class HttpAgent {
	/**
	 * Base timeout in milliseconds, multiplied by attempt + 1: attempt 0 waits 10 s and attempt 2
	 * waits 30 s, once for connecting and again for reading.
	 */
	private static final int TIMEOUT = 10000;
	private static HttpAgent instance;

	private HttpAgent() {
	}

	public static synchronized HttpAgent getInstance() {
		if (instance == null) {
			instance = new HttpAgent();
		}
		return instance;
	}

	public String[] requestByGet(String url, String json, int attempt) {
		return request(url, "GET", null, null, attempt);
	}

	public String[] requestByGet(String url, Map<String, String> params, int attempt) {
		String query = encode(params);
		// The '?' is added only for a non-empty query, so a null or empty map leaves the url
		// unchanged.
		return request(query.length() == 0 ? url : url + "?" + query, "GET", null, null, attempt);
	}

	public String[] requestByPost(String url, String json, int attempt) {
		return request(url, "POST", json, "application/json; charset=UTF-8", attempt);
	}

	public String[] requestByPost(String url, Map<String, String> params, int attempt) {
		return request(url, "POST", encode(params),
				"application/x-www-form-urlencoded; charset=UTF-8", attempt);
	}

	private String encode(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// URLEncoder turns spaces into '+' and escapes '&' and '=', so {q=a b} gives
				// q=a+b. A null value gives just "key=".
				query.append(URLEncoder.encode(entry.getKey()));
				query.append('=');
				query.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue()));
			}
		}
		return query.toString();
	}

	private String[] request(String url, String method, String body, String type, int attempt) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT * (attempt + 1));
			connection.setReadTimeout(TIMEOUT * (attempt + 1));
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", type);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// getInputStream throws for error statuses, so codes from 400 up read the error stream
			// instead. That stream may be null, which gives an empty body while the code is kept.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				FileUtil.copy(in, bytes);
				in.close();
			}
			return new String[] { String.valueOf(code), bytes.toString("UTF-8") };
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every exit path, including after the return inside try.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
