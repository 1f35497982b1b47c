/*
 * Wraps one MessageReplayListData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/**
 * 评论列表
 */
public class MessageReplayList {
	private MessageReplayListData Data;

	public MessageReplayListData getData() {
		return Data;
	}

	public void setData(MessageReplayListData data) {
		Data = data;
	}
}
