/*
 * Holds one detail response: the status and msg inherited from BaseVo, plus the article's text,
 * its images as NewsImg entries, its Talk list, a set of single values and a share url. It has no
 * logic. Each field has only a plain getter and setter, so a field's name is its only tie to the
 * data it holds.
 */
package com.calravo.abuse.vo;

import java.util.List;

/**
 * An article with its talks; the cool* fields describe its best talk.
 */
public class Detail extends BaseVo {
	/**
	 * The Talk entries. The field is named list, as in ListContent, but its entries are of a
	 * different type.
	 */
	private List<Talk> list;
	private String title;
	private int countnum;
	private String agotime;
	private String content;
	/**
	 * Each NewsImg carries an image url with a width and a height.
	 */
	private List<NewsImg> imgarr;
	/**
	 * faceurl, nickname, saytime, floor, agotime and tucaourl each mirror a Talk field with the
	 * same types. coolsortkv has no Talk counterpart.
	 */
	private String coolfaceurl;
	private String coolnickname;
	private int coolsaytime;
	private int coolfloor;
	private String coolagotime;
	private int coolsortkv;
	private String cooltucaourl;
	private String shareurl;

	public List<Talk> getList() {
		return list;
	}

	public void setList(List<Talk> list) {
		this.list = list;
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

	public String getAgotime() {
		return agotime;
	}

	public void setAgotime(String agotime) {
		this.agotime = agotime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<NewsImg> getImgarr() {
		return imgarr;
	}

	public void setImgarr(List<NewsImg> imgarr) {
		this.imgarr = imgarr;
	}

	public String getCoolfaceurl() {
		return coolfaceurl;
	}

	public void setCoolfaceurl(String coolfaceurl) {
		this.coolfaceurl = coolfaceurl;
	}

	public String getCoolnickname() {
		return coolnickname;
	}

	public void setCoolnickname(String coolnickname) {
		this.coolnickname = coolnickname;
	}

	public int getCoolsaytime() {
		return coolsaytime;
	}

	public void setCoolsaytime(int coolsaytime) {
		this.coolsaytime = coolsaytime;
	}

	public int getCoolfloor() {
		return coolfloor;
	}

	public void setCoolfloor(int coolfloor) {
		this.coolfloor = coolfloor;
	}

	public String getCoolagotime() {
		return coolagotime;
	}

	public void setCoolagotime(String coolagotime) {
		this.coolagotime = coolagotime;
	}

	public int getCoolsortkv() {
		return coolsortkv;
	}

	public void setCoolsortkv(int coolsortkv) {
		this.coolsortkv = coolsortkv;
	}

	public String getCooltucaourl() {
		return cooltucaourl;
	}

	public void setCooltucaourl(String cooltucaourl) {
		this.cooltucaourl = cooltucaourl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
