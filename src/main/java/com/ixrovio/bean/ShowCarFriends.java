/*
 * Wraps one ShowCarFriendsData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/**
 * 车友秀
 */
public class ShowCarFriends {
	private ShowCarFriendsData Data;

	public ShowCarFriendsData getData() {
		return Data;
	}

	public void setData(ShowCarFriendsData data) {
		Data = data;
	}

}
