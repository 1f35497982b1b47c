/*
 * Holds one member's profile: id, code, name, sex, age, area, avatar, cars and signature. It also
 * holds the attent, fans, new_fans, cars, quan and ques counts. All 15 fields are strings with
 * plain accessors that neither convert nor validate.
 */
package com.ixrovio.bean;

public class LogingBeanDataRes {
    /**
     * Counts such as attent_count, fans_count and quan_count are text, so a caller parses them:
     * Integer.parseInt("12") gives 12, and a null or non-numeric value throws
     * NumberFormatException.
     */
    private String attent_count;
    private String cars_count;
    private String fans_count;
    /**
     * member_age is a string as well, not a number.
     */
    private String member_age;
    private String member_area;
    /**
     * member_avatar and member_cars are stored exactly as given; nothing here fetches or splits
     * them.
     */
    private String member_avatar;
    private String member_cars;
    private String member_code;
    /**
     * member_id is text here, unlike the Integer member_id in AnswerDataConMsgBean, so comparing
     * the two needs a conversion.
     */
    private String member_id;
    private String member_name;
    private String member_sex;
    private String new_fans;
    private String quan_count;
    private String ques_count;
    /**
     * signature is free text with no length limit applied here.
     */
    private String signature;

    /**
     * Each getter returns null until its setter runs, since no field has a default.
     */
    public String getMember_age() {
        return member_age;
    }

    public void setMember_age(String member_age) {
        this.member_age = member_age;
    }

    public String getQuan_count() {
        return quan_count;
    }

    public void setQuan_count(String quan_count) {
        this.quan_count = quan_count;
    }

    public String getAttent_count() {
        return attent_count;
    }

    public void setAttent_count(String attent_count) {
        this.attent_count = attent_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getCars_count() {
        return cars_count;
    }

    public void setCars_count(String cars_count) {
        this.cars_count = cars_count;
    }

    public String getQues_count() {
        return ques_count;
    }

    public void setQues_count(String ques_count) {
        this.ques_count = ques_count;
    }

    public String getNew_fans() {
        return new_fans;
    }

    public void setNew_fans(String new_fans) {
        this.new_fans = new_fans;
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

    public String getMember_code() {
        return member_code;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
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

    public String getMember_area() {
        return member_area;
    }

    public void setMember_area(String member_area) {
        this.member_area = member_area;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
