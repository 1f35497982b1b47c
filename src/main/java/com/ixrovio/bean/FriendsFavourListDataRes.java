package com.ixrovio.bean;

/**
 * One entry of FriendsFavourListData.res. No code reads its fields, so it holds none.
 */
public class FriendsFavourListDataRes {
}
