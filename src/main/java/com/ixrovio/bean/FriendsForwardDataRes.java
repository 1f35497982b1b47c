package com.ixrovio.bean;

/**
 * One entry of FriendsForwardData.res. No code reads its fields, so it holds none.
 */
public class FriendsForwardDataRes {
}
