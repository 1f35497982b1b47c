/*
 * Holds one record as seventeen String fields, each with a plain getter and setter and no other
 * logic. ShowCarFriendsDataResult embeds an instance of it in its forward field. This class has no
 * forward field of its own, so the nesting stops at one level. Implementing Serializable lets it
 * travel inside a serialized ShowCarFriendsDataResult. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding, removing or retyping a field changes it.
 */
package com.ixrovio.bean;

import java.io.Serializable;

/**
 * description:车友圈返回数据
 */
public class ShowCarFriendsDataResForward implements Serializable {

    private String quan_id;
    private String message;
    private String parent_id;
    private String lat_text;
    private String create_time;
    /**
     * The three counts are kept as Strings, not numbers. The setters accept any text, so a caller
     * that needs arithmetic must parse them and handle null or non-numeric values itself.
     */
    private String laud_count;
    private String replay_count;
    private String forward_count;
    private String atten_id;
    private String member_id;
    private String member_name;
    private String member_sex;
    private String member_avatar;
    private String car_style_name;
    /**
     * Here quan_pic is a single String, while ShowCarFriendsDataResult holds a List<String> under
     * the same name, so code copying between the two must convert rather than assign.
     */
    private String quan_pic;
    /**
     * Both validity flags are plain Strings with no enforced set of values, and their getters
     * return null until the setter has been called.
     */
    private String member_is_valid;
    private String is_valid;

    public String getMember_is_valid() {
        return member_is_valid;
    }

    public void setMember_is_valid(String member_is_valid) {
        this.member_is_valid = member_is_valid;
    }

    public String getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(String is_valid) {
        this.is_valid = is_valid;
    }

    public String getQuan_pic() {
        return quan_pic;
    }

    public void setQuan_pic(String quan_pic) {
        this.quan_pic = quan_pic;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }



    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public void setMember_sex(String member_sex) {
        this.member_sex = member_sex;
    }

    public String getCar_style_name() {
        return car_style_name;
    }

    public void setCar_style_name(String car_style_name) {
        this.car_style_name = car_style_name;
    }

    public String getQuan_id() {
        return quan_id;
    }

    public void setQuan_id(String quan_id) {
        this.quan_id = quan_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getLat_text() {
        return lat_text;
    }

    public void setLat_text(String lat_text) {
        this.lat_text = lat_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLaud_count() {
        return laud_count;
    }

    public void setLaud_count(String laud_count) {
        this.laud_count = laud_count;
    }

    public String getReplay_count() {
        return replay_count;
    }

    public void setReplay_count(String replay_count) {
        this.replay_count = replay_count;
    }

    public String getForward_count() {
        return forward_count;
    }

    public void setForward_count(String forward_count) {
        this.forward_count = forward_count;
    }

    public String getAtten_id() {
        return atten_id;
    }

    public void setAtten_id(String atten_id) {
        this.atten_id = atten_id;
    }
}
