/*
 * Wraps one MyAnswerAllData object under the capitalised Data field.
 */
package com.ixrovio.bean;

public class MyAnswerAll {
	/**
	 * 回答首页
	 */
	private MyAnswerAllData Data;

	public MyAnswerAllData getData() {
		return Data;
	}

	public void setData(MyAnswerAllData data) {
		Data = data;
	}
}
