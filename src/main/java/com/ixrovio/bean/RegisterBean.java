/*
 * Wraps one RegisterDataBean, whose res carries the outcome, under Data.
 */
package com.ixrovio.bean;

/*
 * 注册基类，用于根据返回码判断成功或失败
 */
public class RegisterBean {

	private RegisterDataBean Data;

	public RegisterDataBean getData() {
		return Data;
	}

	public void setData(RegisterDataBean data) {
		Data = data;
	}
}
