/*
 * Holds the res list of MessageFriendsForwardListDataRes entries, returned as the same list object
 * that was set.
 */
package com.ixrovio.bean;

import java.util.List;

public class MessageFriendsForwardListData {
    private List<MessageFriendsForwardListDataRes> res;

    public List<MessageFriendsForwardListDataRes> getRes() {
        return res;
    }

    public void setRes(List<MessageFriendsForwardListDataRes> res) {
        this.res = res;
    }
}
