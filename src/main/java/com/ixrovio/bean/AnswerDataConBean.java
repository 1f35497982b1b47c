/*
 * Middle layer of the answer data: holds the answer_msg object carrying the answer's fields.
 */
package com.ixrovio.bean;

public class AnswerDataConBean {
    private AnswerDataConMsgBean answer_msg;

    public AnswerDataConMsgBean getAnswer_msg() {
        return answer_msg;
    }

    public void setAnswer_msg(AnswerDataConMsgBean answer_msg) {
        this.answer_msg = answer_msg;
    }
}
