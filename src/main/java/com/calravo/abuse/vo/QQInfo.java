/*
 * Holds two strings from a QQ profile, under the field names nickname and figureurl_2, with plain
 * getters and setters.
 */
package com.calravo.abuse.vo;

/**
 * The QQ user's simple profile.
 */
public class QQInfo {
	private String nickname;
	private String figureurl_2;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFigureurl_2() {
		return figureurl_2;
	}

	public void setFigureurl_2(String figureurl_2) {
		this.figureurl_2 = figureurl_2;
	}
}
