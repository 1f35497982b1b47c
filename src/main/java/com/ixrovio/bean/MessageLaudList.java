/*
 * Outer wrapper whose single Data field holds a MessageLaudListData payload.
 */
package com.ixrovio.bean;

public class MessageLaudList {
    private MessageLaudListData Data;

    public MessageLaudListData getData() {
        return Data;
    }

    public void setData(MessageLaudListData data) {
        Data = data;
    }
}
