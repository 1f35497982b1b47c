/*
 * Wraps one ProblemDetailDataBean, a question with its answers, under the capitalised Data field.
 */
package com.ixrovio.bean;

public class ProblemDetailBean {
	/**
	 * Data	object 返回的主题索引
	 */
	private ProblemDetailDataBean Data;

	public ProblemDetailDataBean getData() {
		return Data;
	}

	public void setData(ProblemDetailDataBean data) {
		Data = data;
	}

}
