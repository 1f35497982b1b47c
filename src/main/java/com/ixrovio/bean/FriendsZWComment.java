/*
 * Outer wrapper whose single Data field holds the FriendsZWCommentData payload.
 */
package com.ixrovio.bean;

public class FriendsZWComment {
    private FriendsZWCommentData Data;

    public FriendsZWCommentData getData() {
        return Data;
    }

    public void setData(FriendsZWCommentData data) {
        Data = data;
    }
}
