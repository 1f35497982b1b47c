/*
 * Holds one record of 29 text fields plus a nested ShowCarFriendsDataResForward, each with a plain
 * getter and setter that neither converts nor checks. The fields cover member details, message
 * text and picture, position, and laud, reply and forward counters with their unread counts. They
 * also cover validity flags and the login ids and times of creation, change and drop. Implementing
 * Serializable lets the whole object, nested forward included, go through Java object
 * serialization.
 */
package com.ixrovio.bean;

import java.io.Serializable;

public class FriendsZWDataCon implements Serializable {
    private String atten;
    private String car_style_name;
    private String create_login_id;
    private String create_time;
    private String drop_ligin_id;
    private String drop_time;
    /**
     * Counters such as forward_count, laud_count and replay_count and their unread partners are
     * strings, so callers parse them before arithmetic or comparison.
     */
    private String forward_count;
    private String forward_unread;
    /**
     * is_valid and member_is_valid are text flags as well; their values are not checked here.
     */
    private String is_valid;
    /**
     * lat and lng are string coordinates, with lat_text kept as a separate text field.
     */
    private String lat;
    private String lat_text;
    private String laud;
    private String laud_count;
    private String laud_unread;
    private String lng;
    private String member_avatar;
    private String member_id;
    private String member_is_valid;
    private String member_name;
    private String member_sex;
    private String message;
    private String modify_login_id;
    private String modify_time;
    private String parent_id;
    private String quan_id;
    private String quan_pic;
    private String replay_count;
    private String replay_unread;
    /**
     * SessID keeps its capital spelling; its setter assigns the field without this because the
     * parameter sessID differs in case.
     */
    private String SessID;
    /**
     * Null until set; Java serialization of this record with a non-null forward requires
     * ShowCarFriendsDataResForward to be serializable too, or NotSerializableException is thrown.
     */
    private ShowCarFriendsDataResForward forward;

    /**
     * Like every getter here, returns null if the matching setter was never called.
     */
    public ShowCarFriendsDataResForward getForward() {
        return forward;
    }

    /**
     * Stores the given reference as is, so later changes to that object show through this record.
     */
    public void setForward(ShowCarFriendsDataResForward forward) {
        this.forward = forward;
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

    public String getLaud() {
        return laud;
    }

    public void setLaud(String laud) {
        this.laud = laud;
    }

    public String getAtten() {
        return atten;
    }

    public void setAtten(String atten) {
        this.atten = atten;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    /**
     * quan_pic and member_avatar are stored as the given strings; nothing here loads or validates
     * them.
     */
    public String getQuan_pic() {
        return quan_pic;
    }

    public void setQuan_pic(String quan_pic) {
        this.quan_pic = quan_pic;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getQuan_id() {
        return quan_id;
    }

    public void setQuan_id(String quan_id) {
        this.quan_id = quan_id;
    }

    /**
     * member_id is a String here, while AnswerDataConMsgBean keeps member_id as an Integer.
     */
    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * parent_id is kept as text, with no link to other records enforced here.
     */
    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getLaud_count() {
        return laud_count;
    }

    public void setLaud_count(String laud_count) {
        this.laud_count = laud_count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLaud_unread() {
        return laud_unread;
    }

    public void setLaud_unread(String laud_unread) {
        this.laud_unread = laud_unread;
    }

    public String getReplay_count() {
        return replay_count;
    }

    public void setReplay_count(String replay_count) {
        this.replay_count = replay_count;
    }

    public String getReplay_unread() {
        return replay_unread;
    }

    public void setReplay_unread(String replay_unread) {
        this.replay_unread = replay_unread;
    }

    public String getForward_count() {
        return forward_count;
    }

    public void setForward_count(String forward_count) {
        this.forward_count = forward_count;
    }

    public String getLat_text() {
        return lat_text;
    }

    public void setLat_text(String lat_text) {
        this.lat_text = lat_text;
    }

    public String getForward_unread() {
        return forward_unread;
    }

    public void setForward_unread(String forward_unread) {
        this.forward_unread = forward_unread;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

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

    /**
     * create_time and modify_time are unparsed strings, so any formatting or ordering is left to
     * callers.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    /**
     * create_login_id, modify_login_id and drop_ligin_id are text ids stored beside their matching
     * times.
     */
    public String getCreate_login_id() {
        return create_login_id;
    }

    public void setCreate_login_id(String create_login_id) {
        this.create_login_id = create_login_id;
    }

    public String getSessID() {
        return SessID;
    }

    public void setSessID(String sessID) {
        SessID = sessID;
    }

    public String getDrop_ligin_id() {
        return drop_ligin_id;
    }

    public void setDrop_ligin_id(String drop_ligin_id) {
        this.drop_ligin_id = drop_ligin_id;
    }

    public String getDrop_time() {
        return drop_time;
    }

    public void setDrop_time(String drop_time) {
        this.drop_time = drop_time;
    }

    public String getModify_login_id() {
        return modify_login_id;
    }

    public void setModify_login_id(String modify_login_id) {
        this.modify_login_id = modify_login_id;
    }
}
