package com.ixrovio.bean;

/**
 * One answer of ProblemDetailDataBean.answer_msg. No code reads its fields, so it holds none.
 */
public class ProblemDetailDataAnsBean {
}
