package com.calravo.abuse.vo;

/**
 * How many articles are newer than the showtime asked about.
 */
public class NewsItem extends BaseVo {
	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
