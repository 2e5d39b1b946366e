/*
 * Wraps a list of Content items together with the status and msg inherited from BaseVo.
 */
package com.calravo.abuse.vo;

import java.util.List;

public class ListContent extends BaseVo {
	private List<Content> list;

	public List<Content> getList() {
		return list;
	}

	public void setList(List<Content> list) {
		this.list = list;
	}
}
