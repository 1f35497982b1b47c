/*
 * Holds one answer's content, id and position together with the ids of its member and question,
 * through plain get/set accessors with no checks.
 */
package com.ixrovio.bean;

public class AnswerDataConMsgBean {
    private String answer_content;
    private String answer_id;
    /**
     * Latitude and longitude are kept as strings, so callers parse them before any arithmetic.
     */
    private String answer_lat;
    private String answer_lng;
    /**
     * Integer wrappers rather than int, so an unset id stays null; unboxing a null into int throws
     * NullPointerException.
     */
    private Integer member_id;
    private Integer question_id;

    public Integer getMember_id() {
        return member_id;
    }

    public void setMember_id(Integer member_id) {
        this.member_id = member_id;
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Integer question_id) {
        this.question_id = question_id;
    }

    public String getAnswer_lat() {
        return answer_lat;
    }

    public void setAnswer_lat(String answer_lat) {
        this.answer_lat = answer_lat;
    }

    public String getAnswer_content() {
        return answer_content;
    }

    public void setAnswer_content(String answer_content) {
        this.answer_content = answer_content;
    }

    public String getAnswer_lng() {
        return answer_lng;
    }

    public void setAnswer_lng(String answer_lng) {
        this.answer_lng = answer_lng;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

}
