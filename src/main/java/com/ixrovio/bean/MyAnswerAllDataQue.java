/*
 * Holds one question entry with its asker's profile, text, coordinates and creation time. It can
 * travel through an Android Parcel or through Java serialization. writeToParcel flattens the ten
 * fields one after another, and the private Parcel constructor, reached through CREATOR, reads
 * them back in the same sequence. Numeric fields are Integer objects rather than int, so each may
 * be null, and each is carried through the Parcel with writeValue and readValue.
 */
package com.ixrovio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyAnswerAllDataQue implements Parcelable, Serializable {

	/**
	 * Integer getters here can return null, and unboxing such a value into an int throws
	 * NullPointerException.
	 */
	private Integer member_id;
	private String member_name;
	private String member_avatar;
	private Integer member_sex;
	private Integer question_id;
	private Integer question_type;
	private String question_contents;
	/**
	 * Coordinates are kept as Strings, so callers must parse them before any numeric use.
	 */
	private String question_lat;
	private String question_lng;
	private String create_time;

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// writeValue keeps a null Integer as null (writeInt would unbox it and throw).
		// Any reader must follow this exact order; member_sex is written before member_avatar,
		// unlike the order of the field declarations.
		dest.writeValue(this.member_id);
		dest.writeString(this.member_name);
		dest.writeValue(this.member_sex);
		dest.writeString(this.member_avatar);
		dest.writeValue(this.question_id);
		dest.writeValue(this.question_type);
		dest.writeString(this.question_contents);
		dest.writeString(this.question_lat);
		dest.writeString(this.question_lng);
		dest.writeString(this.create_time);
	}

	/**
	 * Reads fields by position, so each readValue or readString must match the kind of value
	 * written at that slot by writeToParcel. If one read is moved, added or dropped, every later
	 * field is read from the wrong position and the Integer casts can fail.
	 */
	private MyAnswerAllDataQue(Parcel in) {
		this.member_id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.member_name = in.readString();
		this.member_sex = (Integer) in.readValue(Integer.class.getClassLoader());
		this.member_avatar = in.readString();
		this.question_id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.question_type = (Integer) in.readValue(Integer.class.getClassLoader());
		this.question_contents = in.readString();
		this.question_lat = in.readString();
		this.question_lng = in.readString();
		this.create_time = in.readString();
	}

	/**
	 * Parcelable requires this public static CREATOR. The system calls createFromParcel to rebuild
	 * one item and newArray when it unmarshals arrays of this type.
	 */
	public static final Parcelable.Creator<MyAnswerAllDataQue> CREATOR = new Parcelable.Creator<MyAnswerAllDataQue>() {

		@Override
		public MyAnswerAllDataQue createFromParcel(Parcel source) {
			return new MyAnswerAllDataQue(source);
		}

		@Override
		public MyAnswerAllDataQue[] newArray(int size) {
			// The new array holds only nulls, and the caller fills its slots.
			return new MyAnswerAllDataQue[size];
		}
	};

	public Integer getMember_id() {
		return member_id;
	}

	public void setMember_id(Integer member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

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
}
