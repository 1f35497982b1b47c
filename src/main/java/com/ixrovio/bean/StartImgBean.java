/*
 * Wraps a single StartImgDataBean under the field Data, with plain accessors.
 */
package com.ixrovio.bean;

public class StartImgBean {

    private StartImgDataBean Data;

    public StartImgDataBean getData() {
        return Data;
    }

    public void setData(StartImgDataBean data) {
        Data = data;
    }
}
