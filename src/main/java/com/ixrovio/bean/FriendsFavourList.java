/*
 * Outer wrapper whose Data field holds the FriendsFavourListData and its res list.
 */
package com.ixrovio.bean;

public class FriendsFavourList {
    private FriendsFavourListData Data;

    public FriendsFavourListData getData() {
        return Data;
    }

    public void setData(FriendsFavourListData data) {
        Data = data;
    }
}
