/*
 * Carries the fields of a problem submission as Strings, an Integer user id and a nested InfoBean,
 * with plain accessors only. Coordinates and stop time are kept as text, so any parsing or range
 * checks happen outside this class.
 */
package com.ixrovio.bean;

import com.ixrovio.bean.info.InfoBean;

import java.io.Serializable;

/**
 * description:提交问题
 */
public class SubProblemBean implements Serializable {
    private String question_type;
    private String question_contents;
    private String stop_time;
    private String question_lat;

    /**
     * getUser_id appears above the user_id declaration. Java resolves fields anywhere in the class
     * body, so this order has no effect.
     */
    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    private InfoBean info;
    private String question_lng;
    /**
     * A null user_id unboxed into an int throws a NullPointerException.
     */
    private Integer user_id;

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

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public String getQuestion_lng() {
        return question_lng;
    }

    public void setQuestion_lng(String question_lng) {
        this.question_lng = question_lng;
    }
}
