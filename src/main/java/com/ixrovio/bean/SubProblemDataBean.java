/*
 * Wraps one SubProblemDataConBean under Data, and the setter assigns its lowercase parameter to
 * that field directly.
 */
package com.ixrovio.bean;

/**
 * description:提交问题
 */
public class SubProblemDataBean {
    private SubProblemDataConBean Data;

    public SubProblemDataConBean getData() {
        return Data;
    }

    public void setData(SubProblemDataConBean data) {
        Data = data;
    }
}
