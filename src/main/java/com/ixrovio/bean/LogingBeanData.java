/*
 * Pairs the session id SessID with a single LogingBeanDataRes in res, not a list as in
 * FriendsForwardData.
 */
package com.ixrovio.bean;

public class LogingBeanData {
    private String SessID;
    private LogingBeanDataRes res;

    public String getSessID() {
        return SessID;
    }

    public void setSessID(String sessID) {
        SessID = sessID;
    }

    public LogingBeanDataRes getRes() {
        return res;
    }

    public void setRes(LogingBeanDataRes res) {
        this.res = res;
    }
}
