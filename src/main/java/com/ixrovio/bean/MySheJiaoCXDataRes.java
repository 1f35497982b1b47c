/*
 * Holds one car entry for a member: cars_id, style and series ids, a style name and an is_default
 * flag, with every value kept as a String.
 */
package com.ixrovio.bean;

public class MySheJiaoCXDataRes {
	private String cars_id;
	private String style_id;
	/**
	 * is_default is stored as text, so any check for the default entry compares a String, not a
	 * boolean.
	 */
	private String is_default;
	private String serie_id;
	private String style_name;
	private String member_id;

	public String getCars_id() {
		return cars_id;
	}

	public void setCars_id(String cars_id) {
		this.cars_id = cars_id;
	}

	public String getStyle_id() {
		return style_id;
	}

	public void setStyle_id(String style_id) {
		this.style_id = style_id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getSerie_id() {
		return serie_id;
	}

	public void setSerie_id(String serie_id) {
		this.serie_id = serie_id;
	}

	public String getStyle_name() {
		return style_name;
	}

	public void setStyle_name(String style_name) {
		this.style_name = style_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
}
