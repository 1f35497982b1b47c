/*
 * Outer wrapper whose Data field holds a MessageFriendsDataResult with forward, laud and replay
 * values.
 */
package com.ixrovio.bean;

public class MessageFriendsData {
    private MessageFriendsDataResult Data;

    public MessageFriendsDataResult getData() {
        return Data;
    }

    public void setData(MessageFriendsDataResult data) {
        Data = data;
    }
}
