/*
 * Wraps one MyDiQuData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/**
 * 我的地区
 * 
 */
public class MyDiQuBean {
	private MyDiQuData Data;

	public MyDiQuData getData() {
		return Data;
	}

	public void setData(MyDiQuData data) {
		Data = data;
	}

}
