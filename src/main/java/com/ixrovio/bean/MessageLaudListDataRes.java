package com.ixrovio.bean;

/**
 * One unread like of cars_friend.unread_laud (Data.res[]);
 * first_pic is the liked post's first picture, message its text.
 */
public class MessageLaudListDataRes {
    private String member_id;
    private String member_name;
    private String member_sex;
    private String member_avatar;
    private String quan_id;
    private String message;
    private String create_time;
    private String first_pic;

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

    public String getFirst_pic() {
        return first_pic;
    }
}
