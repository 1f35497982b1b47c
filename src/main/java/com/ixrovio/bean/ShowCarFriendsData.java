/*
 * Holds a list of ShowCarFriendsDataResult entries in res together with a SessID session string,
 * each with plain accessors.
 */
package com.ixrovio.bean;

import java.util.List;

public class ShowCarFriendsData {
	private List<ShowCarFriendsDataResult> res;
	private String SessID;
	public List<ShowCarFriendsDataResult> getRes() {
		return res;
	}
	public void setRes(List<ShowCarFriendsDataResult> res) {
		this.res = res;
	}
	public String getSessID() {
		return SessID;
	}
	public void setSessID(String sessID) {
		SessID = sessID;
	}
}
