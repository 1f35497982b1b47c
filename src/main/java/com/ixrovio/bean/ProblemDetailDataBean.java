/*
 * Pairs one question, held as a ProblemDetailDataQueBean, with the list of
 * ProblemDetailDataAnsBean answers to it.
 */
package com.ixrovio.bean;

import java.util.List;

public class ProblemDetailDataBean {
	/**
	 * question_msg	object 问题内容 answer_msg	array 答案内容
	 */
	private ProblemDetailDataQueBean question_msg;
	/**
	 * The getter returns this List reference as is, so every caller shares and can modify the same
	 * list.
	 */
	private List<ProblemDetailDataAnsBean> answer_msg;

	public ProblemDetailDataQueBean getQuestion_msg() {
		return question_msg;
	}

	public void setQuestion_msg(ProblemDetailDataQueBean question_msg) {
		this.question_msg = question_msg;
	}

	public List<ProblemDetailDataAnsBean> getAnswer_msg() {
		return answer_msg;
	}

	public void setAnswer_msg(List<ProblemDetailDataAnsBean> answer_msg) {
		this.answer_msg = answer_msg;
	}

}
