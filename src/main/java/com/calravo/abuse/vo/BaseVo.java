package com.calravo.abuse.vo;

/**
 * Common part of every server answer: status 0 is success, else msg tells why.
 */
public class BaseVo {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
