/*
 * Holds a list of MySheJiaoCXDataRes entries in res, with plain accessors.
 */
package com.ixrovio.bean;

import java.util.List;

public class MySheJiaoCXData {
	private List<MySheJiaoCXDataRes> res;

	public List<MySheJiaoCXDataRes> getRes() {
		return res;
	}

	public void setRes(List<MySheJiaoCXDataRes> res) {
		this.res = res;
	}
}
