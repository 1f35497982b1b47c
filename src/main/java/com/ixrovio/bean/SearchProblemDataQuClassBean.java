/*
 * Describes one searched question together with its asker and car. xUtils DbUtils maps it to the
 * table named in @Table, so entries can be stored locally as well as serialized. The id field,
 * marked @Id, is the table's key. The remaining fields carry the question's text, type,
 * coordinates, creation time and answer count alongside member and car details.
 */
package com.ixrovio.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The explicit table name ties storage to this string rather than to the class name.
 */
@Table(name = "searchProblemDataQuClassBean")
public class SearchProblemDataQuClassBean implements Serializable {

	/**
	 * member_name	string	访问用户名称
	 * member_sex	number	访问用户性别
	 * member_avatar	string	访问用户头像
	 * question_id	int	问题id
	 * cars_id  int 車型ID
	 * cars_brand string 车型品牌
	 * cars_style string 车型款式
	 * question_type	int	问题类型
	 * question_contents	string	问题内容
	 * question_lat	number	纬度
	 * question_lng	number	经度
	 * create_time	int	创建时间
	 * count_answer	int	答案数量
	 */

	@Id
	private int id;
	private String member_name;
	private String member_avatar;
	private String cars_brand;
	private String cars_style;
	/**
	 * Numeric fields other than id use Integer, so they can hold null, while id is a primitive int
	 * that defaults to 0.
	 */
	private Integer member_sex;
	private Integer question_id;
	private Integer cars_id;
	private Integer member_id;
	private Integer question_type;
	private String question_contents;
	/**
	 * Coordinates and create_time are stored as text, so callers parse them before arithmetic or
	 * time comparison.
	 */
	private String question_lat;
	private String question_lng;
	private String create_time;
	private Integer count_answer;

	/**
	 * getId returns 0 until an id is assigned, because the field is a primitive int.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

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

	public Integer getCars_id() {
		return cars_id;
	}

	public void setCars_id(Integer cars_id) {
		this.cars_id = cars_id;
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

	public Integer getMember_id() {
		return member_id;
	}

	public void setMember_id(Integer member_id) {
		this.member_id = member_id;
	}

	public Integer getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(Integer question_type) {
		this.question_type = question_type;
	}

	/**
	 * getCount_answer may return null, and unboxing it into an int throws NullPointerException.
	 */
	public Integer getCount_answer() {
		return count_answer;
	}

	public void setCount_answer(Integer count_answer) {
		this.count_answer = count_answer;
	}

	public String getQuestion_contents() {
		return question_contents;
	}

	public void setQuestion_contents(String question_contents) {
		this.question_contents = question_contents;
	}

	public Integer getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(Integer question_id) {
		this.question_id = question_id;
	}

	public String getQuestion_lat() {
		return question_lat;
	}

	public void setQuestion_lat(String question_lat) {
		this.question_lat = question_lat;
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
}
