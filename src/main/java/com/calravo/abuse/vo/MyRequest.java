package com.calravo.abuse.vo;

/**
 * A request: the host part, the path, and the parameters (a JSON string or a Map).
 */
public class MyRequest {
	private String authority;
	private String path;
	private Object paramers;

	public MyRequest(String authority, String path, Object paramers) {
		this.authority = authority;
		this.path = path;
		this.paramers = paramers;
	}

	public String getAuthority() {
		return authority;
	}

	public String getPath() {
		return path;
	}

	public Object getParamers() {
		return paramers;
	}
}
