package com.ixrovio.bean;

/**
 * My details of personal_center.personal_detail (Data.res); member_sex "1" male, "0" female.
 */
public class MyPersonageMsgDataRes {
    private String member_name;
    private String member_sex;
    private String member_age;
    private String member_birthday;
    private String member_area;
    private String car_style_name;
    private String member_code;
    private String signature;

    public String getMember_name() {
        return member_name;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public String getMember_age() {
        return member_age;
    }

    public String getMember_birthday() {
        return member_birthday;
    }

    public String getMember_area() {
        return member_area;
    }

    public String getCar_style_name() {
        return car_style_name;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getSignature() {
        return signature;
    }
}
