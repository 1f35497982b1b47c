/*
 * Describes one region by code, id, a direct flag and a display name, every value a String.
 */
package com.ixrovio.bean;

public class MyDiQuDataResult {
	private String district_code;// 代码
	private String district_id;// id
	/**
	 * The flag is text rather than a boolean, so tests against it compare Strings.
	 */
	private String is_direct;// 表示是直辖市或者自治区
	private String rename_name;// 地区名称

	public String getRename_name() {
		return rename_name;
	}

	public void setRename_name(String rename_name) {
		this.rename_name = rename_name;
	}

	public String getIs_direct() {
		return is_direct;
	}

	public void setIs_direct(String is_direct) {
		this.is_direct = is_direct;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public String getDistrict_code() {
		return district_code;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

}
