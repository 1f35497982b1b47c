package com.ixrovio.bean;

import java.util.List;

public class MessageReplayListData {
	/**
	 * res has package access, so classes in com.ixrovio.bean can reach it without the accessors.
	 */
	List<MessageReplayListDataRes> res;

	public List<MessageReplayListDataRes> getRes() {
		return res;
	}

	public void setRes(List<MessageReplayListDataRes> res) {
		this.res = res;
	}

}
