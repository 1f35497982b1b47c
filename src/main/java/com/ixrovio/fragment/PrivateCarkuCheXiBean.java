/*
 * Holds one car series and style entry as plain string fields, each with a getter and setter and
 * no other logic. The Javadoc maps each field name to its meaning and gives a sample record.
 */
package com.ixrovio.fragment;

public class PrivateCarkuCheXiBean {

	/**
	 * brand_id : 29 serie_name : 凯雷德 serie_id :
	 * 382 style_id : 1273551201377 style_name : 2010款 风尚版
	 * rename_name :2.5L 自动尊雅型 
	 * style_year:2014
	 * 
	 * 品牌id:brand_id
	 * 系列名字:serie_name
	 * 系列logo:serie_logo
	 * 系列ID:serie_id
	 * 款式类型id:style_id
	 * 款式类型名字:style_name
	 * 修改的车型名字:rename_name
	 * 款式年份:style_year
	 * 
	 */

	private String brand_id;
	/**
	 * Every value, including numeric ids and the year, is kept as text. For example, serie_id 382
	 * is stored as "382", so callers that need numbers must parse it themselves.
	 */
	private String serie_name;
	private String serie_logo;
	private String serie_id;
	private String style_id;
	private String style_name;
	private String rename_name;
	private String style_year;

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getSerie_name() {
		return serie_name;
	}

	public void setSerie_name(String serie_name) {
		this.serie_name = serie_name;
	}

	public String getSerie_logo() {
		return serie_logo;
	}

	public void setSerie_logo(String serie_logo) {
		this.serie_logo = serie_logo;
	}

	public String getSerie_id() {
		return serie_id;
	}

	public void setSerie_id(String serie_id) {
		this.serie_id = serie_id;
	}

	public String getStyle_id() {
		return style_id;
	}

	public void setStyle_id(String style_id) {
		this.style_id = style_id;
	}

	public String getStyle_name() {
		return style_name;
	}

	public void setStyle_name(String style_name) {
		this.style_name = style_name;
	}

	public String getRename_name() {
		return rename_name;
	}

	public void setRename_name(String rename_name) {
		this.rename_name = rename_name;
	}

	public String getStyle_year() {
		return style_year;
	}

	public void setStyle_year(String style_year) {
		this.style_year = style_year;
	}

}
