/*
 * Holds one list entry as mostly String fields with plain getters and setters, plus two structured
 * members: a nested ShowCarFriendsDataResForward and a List<String> of pictures. The nested object
 * is Serializable, so Java serialization of this object carries it along. Whether the list
 * serializes depends on the List implementation that was stored. No accessor copies or validates,
 * so getters hand back exactly the references that setters stored.
 */
package com.ixrovio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description:车友圈返回数据
 */
public class ShowCarFriendsDataResult implements Serializable {
    private String quan_id;
    private String message;
    private String lat_text;
    private String create_time;
    /**
     * Counts stay as Strings exactly as set. Nothing here parses or checks them, so null or
     * non-numeric text reaches whoever converts them.
     */
    private String laud_count;
    private String replay_count;
    private String forward_count;
    private String atten_id;
    private String member_id;
    private String member_name;
    private String member_sex;
    private String member_avatar;
    /**
     * member_cars is one String, not a list, so any structure it carries must be parsed by the
     * caller.
     */
    private String member_cars;
    /**
     * laud and atten are separate fields from laud_count and atten_id, and setting one never
     * updates the other.
     */
    private String laud;
    private String atten;
    /**
     * This is null until set, so a caller chaining getForward().getMessage() must check for null
     * first or get a NullPointerException.
     */
    private ShowCarFriendsDataResForward forward;
    private String parent_id;
    private List<String> quan_pic;

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public ShowCarFriendsDataResForward getForward() {
        return forward;
    }

    public void setForward(ShowCarFriendsDataResForward forward) {
        this.forward = forward;
    }

    public String getAtten() {
        return atten;
    }

    public void setAtten(String atten) {
        this.atten = atten;
    }

    public String getLaud() {
        return laud;
    }

    public void setLaud(String laud) {
        this.laud = laud;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public void setMember_sex(String member_sex) {
        this.member_sex = member_sex;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getMember_cars() {
        return member_cars;
    }

    public void setMember_cars(String member_cars) {
        this.member_cars = member_cars;
    }



    public String getQuan_id() {
        return quan_id;
    }

    public void setQuan_id(String quan_id) {
        this.quan_id = quan_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this object's contents.
     */
    public List<String> getQuan_pic() {
        return quan_pic;
    }

    public void setQuan_pic(List<String> quan_pic) {
        this.quan_pic = quan_pic;
    }


}
