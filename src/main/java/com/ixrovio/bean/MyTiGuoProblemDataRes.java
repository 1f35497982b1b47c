/*
 * Holds one question a member has posted, with its type, text, coordinates, creation time and
 * answer count. It supports both Android Parcel transfer and Java serialization. writeToParcel and
 * the private Parcel constructor mirror each other field by field, and CREATOR is the entry the
 * platform uses to reach that constructor. Integer fields go through writeValue and readValue, so
 * a missing number survives the round trip as null.
 */
package com.ixrovio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyTiGuoProblemDataRes implements Parcelable, Serializable {
	/**
	 * "member_sex": 0, "question_id": 5, "member_id": 110, "question_type": 3,
	 * "question_contents": "是向日葵看看就好", "question_lat": "", "question_lng": "",
	 * "create_time": 1463563547, "count_answer": 3
	 */

	private Integer member_sex;
	/**
	 * Integer getters may return null, and unboxing one into an int throws NullPointerException.
	 */
	private Integer question_id;
	private Integer member_id;
	private Integer question_type;
	private String question_contents;
	/**
	 * Coordinates are Strings, so a caller must parse them before any arithmetic.
	 */
	private String question_lat;
	private String question_lng;
	private String create_time;
	/**
	 * count_answer occupies the final Parcel slot, after create_time. A new field must be placed
	 * at the same slot in both writeToParcel and the constructor.
	 */
	private Integer count_answer;

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the written values.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps a null Integer as null (writeInt would unbox it and throw).
		// Write order: sex, question_id, member_id, type, contents, lat, lng, create_time,
		// count_answer. The Parcel constructor reads in exactly this order, so change both
		// together.
		dest.writeValue(this.member_sex);
		dest.writeValue(this.question_id);
		dest.writeValue(this.member_id);
		dest.writeValue(this.question_type);
		dest.writeString(this.question_contents);
		dest.writeString(this.question_lat);
		dest.writeString(this.question_lng);
		dest.writeString(this.create_time);
		dest.writeValue(this.count_answer);
	}

	/**
	 * Reads back what writeToParcel wrote, nulls included.
	 */
	private MyTiGuoProblemDataRes(Parcel in) {
		this.member_sex = (Integer) in.readValue(Integer.class.getClassLoader());
		this.question_id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.member_id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.question_type = (Integer) in.readValue(Integer.class.getClassLoader());
		this.question_contents = in.readString();
		this.question_lat = in.readString();
		this.question_lng = in.readString();
		this.create_time = in.readString();
		this.count_answer = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * The required public static CREATOR. createFromParcel delegates to the private constructor,
	 * and newArray returns an array of nulls sized for the caller to fill.
	 */
	public static final Parcelable.Creator<MyTiGuoProblemDataRes> CREATOR = new Parcelable.Creator<MyTiGuoProblemDataRes>() {

		@Override
		public MyTiGuoProblemDataRes createFromParcel(Parcel source) {
			return new MyTiGuoProblemDataRes(source);
		}

		@Override
		public MyTiGuoProblemDataRes[] newArray(int size) {
			return new MyTiGuoProblemDataRes[size];
		}
	};

	public Integer getMember_sex() {
		return member_sex;
	}

	public void setMember_sex(Integer member_sex) {
		this.member_sex = member_sex;
	}

	public Integer getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(Integer question_id) {
		this.question_id = question_id;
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

	public String getQuestion_contents() {
		return question_contents;
	}

	public void setQuestion_contents(String question_contents) {
		this.question_contents = question_contents;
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

	public Integer getCount_answer() {
		return count_answer;
	}

	public void setCount_answer(Integer count_answer) {
		this.count_answer = count_answer;
	}

}
