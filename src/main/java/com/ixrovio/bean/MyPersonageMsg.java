/*
 * Wraps one MyPersonageMsgData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/**
 * 个人基本信息
 * 
 */
public class MyPersonageMsg {

	private MyPersonageMsgData Data;

	public MyPersonageMsgData getData() {
		return Data;
	}

	public void setData(MyPersonageMsgData data) {
		Data = data;
	}
}
