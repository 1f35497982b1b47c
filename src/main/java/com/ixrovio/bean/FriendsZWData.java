/*
 * Outer wrapper whose single Data field holds one FriendsZWDataCon record.
 */
package com.ixrovio.bean;

public class FriendsZWData {
    private FriendsZWDataCon Data;

    public FriendsZWDataCon getData() {
        return Data;
    }

    public void setData(FriendsZWDataCon data) {
        Data = data;
    }
}
