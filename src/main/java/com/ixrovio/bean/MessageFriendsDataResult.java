/*
 * Holds forward, laud and replay values plus a session id, all strings with plain accessors.
 */
package com.ixrovio.bean;

public class MessageFriendsDataResult {
    /**
     * forward, laud and replay are text, so any numeric value they carry must be parsed by the
     * caller.
     */
    private String forward;
    private String laud;
    private String replay;
    private String SessID;

    public String getLaud() {
        return laud;
    }

    public void setLaud(String laud) {
        this.laud = laud;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getSessID() {
        return SessID;
    }

    public void setSessID(String sessID) {
        SessID = sessID;
    }
}
