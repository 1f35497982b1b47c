package com.ixrovio.bean;

/**
 * One unread forward of cars_friend.unread_forward (Data.res[]);
 * path is the forwarded post's first picture, p_message its text.
 */
public class MessageFriendsForwardListDataRes {
    private String member_id;
    private String member_name;
    private String member_sex;
    private String member_avatar;
    private String quan_id;
    private String message;
    private String create_time;
    private String path;
    private String p_message;

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public String getQuan_id() {
        return quan_id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPath() {
        return path;
    }

    public String getP_message() {
        return p_message;
    }
}
