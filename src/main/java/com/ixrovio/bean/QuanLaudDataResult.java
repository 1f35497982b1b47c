package com.ixrovio.bean;

/**
 * Result of cars_friend.quan_laud: result "1" liked, "0" like cancelled.
 */
public class QuanLaudDataResult {
    private String result;

    public String getResult() {
        return result;
    }
}
