/*
 * Holds one image entry: a url and two int sizes, with no check that either size is above zero.
 */
package com.calravo.abuse.vo;

public class NewsImg {
	private String imgurl;
	private int imgwidth;
	private int imgheight;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}
}
