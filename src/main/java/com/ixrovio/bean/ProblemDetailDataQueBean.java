/*
 * Holds the detail of one question: its id, type and text, its coordinates and times, and the
 * poster's name, sex, avatar and car brand and style. Each field has a plain getter and setter
 * with no checks or conversion.
 */
package com.ixrovio.bean;

public class ProblemDetailDataQueBean {
	/**
	 * question_id number 主题id question_type	number 主题类型 0经验分享 1 问题求助
	 * question_lat number 位置 纬度 question_contents string 主题内容 question_lng	number
	 * 位置经度 create_time string 创建信息的时间 member_avatar	string 头像链接地址 member_sex
	 * number 性别 0 男 1 女 cars_brand	string 车型品牌 member_name string 用户名称
	 * cars_style string 车型类型 stop_time string 停车时间
	 */
	private Integer question_id, question_type, member_sex;
	/**
	 * Coordinates, create_time and stop_time are kept as Strings, so callers parse them before
	 * arithmetic or before comparing times.
	 */
	private String question_lat, question_contents, question_lng, create_time,
			member_avatar, cars_brand, cars_style, member_name, stop_time;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	/**
	 * member_sex, like question_id and question_type, is an Integer. A null return unboxed into an
	 * int throws NullPointerException.
	 */
	public Integer getMember_sex() {
		return member_sex;
	}

	public void setMember_sex(Integer member_sex) {
		this.member_sex = member_sex;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getCars_brand() {
		return cars_brand;
	}

	public void setCars_brand(String cars_brand) {
		this.cars_brand = cars_brand;
	}

	public String getCars_style() {
		return cars_style;
	}

	public void setCars_style(String cars_style) {
		this.cars_style = cars_style;
	}

	public Integer getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(Integer question_id) {
		this.question_id = question_id;
	}

	/**
	 * The setter does no range check, so any number other than the two documented values passes
	 * through unchanged.
	 */
	public Integer getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(Integer question_type) {
		this.question_type = question_type;
	}

	public String getQuestion_lat() {
		return question_lat;
	}

	public void setQuestion_lat(String question_lat) {
		this.question_lat = question_lat;
	}

	public String getQuestion_contents() {
		return question_contents;
	}

	public void setQuestion_contents(String question_contents) {
		this.question_contents = question_contents;
	}

	public String getQuestion_lng() {
		return question_lng;
	}

	public void setQuestion_lng(String question_lng) {
		this.question_lng = question_lng;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStop_time() {
		return stop_time;
	}

	public void setStop_time(String stop_time) {
		this.stop_time = stop_time;
	}
}
