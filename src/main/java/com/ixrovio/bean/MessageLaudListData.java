/*
 * Holds a list of MessageLaudListDataRes entries in res, with plain accessors.
 */
package com.ixrovio.bean;

import java.util.List;

public class MessageLaudListData {
	private List<MessageLaudListDataRes> res;

	public List<MessageLaudListDataRes> getRes() {
		return res;
	}

	public void setRes(List<MessageLaudListDataRes> res) {
		this.res = res;
	}
}
