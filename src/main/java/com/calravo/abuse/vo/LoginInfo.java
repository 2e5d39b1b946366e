/*
 * Adds a uid string to the status and msg inherited from BaseVo.
 */
package com.calravo.abuse.vo;

public class LoginInfo extends BaseVo {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
