/*
 * Outer wrapper whose single Data field holds a LogingBeanData.
 */
package com.ixrovio.bean;

public class LogingBean {
    private LogingBeanData Data;

    public LogingBeanData getData() {
        return Data;
    }

    public void setData(LogingBeanData data) {
        Data = data;
    }
}
