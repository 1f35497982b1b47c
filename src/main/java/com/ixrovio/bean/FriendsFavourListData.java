/*
 * Holds the res list of FriendsFavourListDataRes entries; the getter hands back the stored list
 * itself.
 */
package com.ixrovio.bean;

import java.util.List;

public class FriendsFavourListData {
    private List<FriendsFavourListDataRes> res;

    public List<FriendsFavourListDataRes> getRes() {
        return res;
    }

    public void setRes(List<FriendsFavourListDataRes> res) {
        this.res = res;
    }
}
