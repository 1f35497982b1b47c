/*
 * Outer wrapper whose single Data field holds the FriendsForwardData payload.
 */
package com.ixrovio.bean;

public class FriendsForward {
    private FriendsForwardData Data;

    public FriendsForwardData getData() {
        return Data;
    }

    public void setData(FriendsForwardData data) {
        Data = data;
    }
}
