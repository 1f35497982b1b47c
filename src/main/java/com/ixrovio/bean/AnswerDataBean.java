/*
 * Outer wrapper whose single Data field holds an AnswerDataConBean.
 */
package com.ixrovio.bean;

public class AnswerDataBean {
    private AnswerDataConBean Data;

    public AnswerDataConBean getData() {
        return Data;
    }

    public void setData(AnswerDataConBean data) {
        Data = data;
    }
}
