/*
 * Holds one list item's fields with plain getters and setters and no logic. Because it is
 * Serializable, every field must stay of a serializable type, which the current primitives and
 * Strings are.
 */
package com.calravo.abuse.vo;

import java.io.Serializable;

/**
 * One article of the list; it travels to the detail screen inside an Intent.
 */
public class Content implements Serializable {
	/**
	 * Fixed at 1, so data serialized before fields were added or removed still reads back, and any
	 * field it lacks keeps its default value.
	 */
	private static final long serialVersionUID = 1L;
	private int nid;
	private String title;
	private int countnum;
	private String from;
	private String agotime;
	private String thumbimgurl;
	private long showtime;
	private String logo;

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCountnum() {
		return countnum;
	}

	public void setCountnum(int countnum) {
		this.countnum = countnum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAgotime() {
		return agotime;
	}

	public void setAgotime(String agotime) {
		this.agotime = agotime;
	}

	public String getThumbimgurl() {
		return thumbimgurl;
	}

	public void setThumbimgurl(String thumbimgurl) {
		this.thumbimgurl = thumbimgurl;
	}

	public long getShowtime() {
		return showtime;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
