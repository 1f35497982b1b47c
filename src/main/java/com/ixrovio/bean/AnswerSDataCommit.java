package com.ixrovio.bean;

/**
 * The s part of AnswerSCommit. No code reads or sets its fields, so it holds none.
 */
public class AnswerSDataCommit {
}
