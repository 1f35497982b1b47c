/*
 * Wraps one MySheJiaoCXData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/**
 * 新的设身处地
 * 
 */
public class MySheJiaoCXBean {
	private MySheJiaoCXData Data;

	public MySheJiaoCXData getData() {
		return Data;
	}

	public void setData(MySheJiaoCXData data) {
		Data = data;
	}
}
