/*
 * Wrapper holding a single AnswerSDataCommit in its field s.
 */
package com.ixrovio.bean;

public class AnswerSCommit {
    private AnswerSDataCommit s;

    public AnswerSDataCommit getS() {
        return s;
    }

    public void setS(AnswerSDataCommit s) {
        this.s = s;
    }
}
