/*
 * Pairs a session string, SessID, with a single MyPersonageMsgDataRes result object.
 */
package com.ixrovio.bean;

public class MyPersonageMsgData {
	private String SessID;
	private MyPersonageMsgDataRes res;

	public String getSessID() {
		return SessID;
	}

	public void setSessID(String sessID) {
		SessID = sessID;
	}

	public MyPersonageMsgDataRes getRes() {
		return res;
	}

	public void setRes(MyPersonageMsgDataRes res) {
		this.res = res;
	}
}
