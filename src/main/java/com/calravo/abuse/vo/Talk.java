/*
 * Holds the six fields of one Talk entry with plain getters and setters. Detail keeps a list of
 * these, and its cool* fields repeat the same names and types with a cool prefix.
 */
package com.calravo.abuse.vo;

/**
 * A recorded voice comment.
 */
public class Talk {
	private String tucaourl;
	private String faceurl;
	private String nickname;
	private int floor;
	/**
	 * An int, like coolsaytime in Detail, while agotime is kept as a ready-made string.
	 */
	private int saytime;
	private String agotime;

	public String getTucaourl() {
		return tucaourl;
	}

	public void setTucaourl(String tucaourl) {
		this.tucaourl = tucaourl;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getSaytime() {
		return saytime;
	}

	public void setSaytime(int saytime) {
		this.saytime = saytime;
	}

	public String getAgotime() {
		return agotime;
	}

	public void setAgotime(String agotime) {
		this.agotime = agotime;
	}
}
