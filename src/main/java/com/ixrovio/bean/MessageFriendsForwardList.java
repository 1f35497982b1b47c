/*
 * Outer wrapper whose Data field holds the MessageFriendsForwardListData and its res list.
 */
package com.ixrovio.bean;

public class MessageFriendsForwardList {
    private MessageFriendsForwardListData Data;

    public MessageFriendsForwardListData getData() {
        return Data;
    }

    public void setData(MessageFriendsForwardListData data) {
        Data = data;
    }
}
