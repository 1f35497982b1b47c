/*
 * Holds the question fields of SubProblemBean under the same names, all as Strings with plain
 * accessors. It drops info and user_id and adds mention_id and question_id. Unlike SubProblemBean,
 * it does not implement Serializable, so Java object serialization cannot write it.
 */
package com.ixrovio.bean;

/**
 * description:提交问题
 */
public class SubProblemDataConBean {
    private String question_type;
    private String question_contents;
    private String stop_time;
    private String question_lat;
    private String question_lng;
    /**
     * mention_id and question_id exist only here and not in SubProblemBean, so copying from that
     * class leaves them null unless they are set separately.
     */
    private String mention_id;
    private String question_id;

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getQuestion_contents() {
        return question_contents;
    }

    public void setQuestion_contents(String question_contents) {
        this.question_contents = question_contents;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public String getQuestion_lat() {
        return question_lat;
    }

    public void setQuestion_lat(String question_lat) {
        this.question_lat = question_lat;
    }

    public String getQuestion_lng() {
        return question_lng;
    }

    public void setQuestion_lng(String question_lng) {
        this.question_lng = question_lng;
    }

    public String getMention_id() {
        return mention_id;
    }

    public void setMention_id(String mention_id) {
        this.mention_id = mention_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }
}
