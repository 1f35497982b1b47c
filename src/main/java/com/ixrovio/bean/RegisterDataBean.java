/*
 * Carries a registration result code, res, and the new member's id as a String.
 */
package com.ixrovio.bean;

public class RegisterDataBean {
	/**
	 * res
	 * number	返回结果
	 * 0 (注册不成功)
	 * 1  (注册成功)
	 * member_id
	 * 返回用户id
	 */
	private String member_id;
	/**
	 * res is an Integer, so check it for null before comparing it with 1.
	 */
	private Integer res;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public Integer getRes() {
		return res;
	}

	public void setRes(Integer res) {
		this.res = res;
	}
}
