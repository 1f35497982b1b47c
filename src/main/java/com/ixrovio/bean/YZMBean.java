/*
 * Wraps a single YZMDataBean under the field Data, with plain accessors.
 */
package com.ixrovio.bean;

/**
 * description:验证码
 */
public class YZMBean {
    private YZMDataBean Data;

    public YZMDataBean getData() {
        return Data;
    }

    public void setData(YZMDataBean data) {
        Data = data;
    }
}
