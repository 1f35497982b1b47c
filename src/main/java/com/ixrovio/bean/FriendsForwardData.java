/*
 * Pairs a session id, SessID, with a res list of FriendsForwardDataRes entries; both stay null
 * until set, and the setters store what they are given.
 */
package com.ixrovio.bean;

import java.util.List;

public class FriendsForwardData {
    private String SessID;
    private List<FriendsForwardDataRes> res;

    public String getSessID() {
        return SessID;
    }

    public void setSessID(String sessID) {
        SessID = sessID;
    }

    public List<FriendsForwardDataRes> getRes() {
        return res;
    }

    public void setRes(List<FriendsForwardDataRes> res) {
        this.res = res;
    }
}
