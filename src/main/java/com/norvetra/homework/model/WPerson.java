package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The owner of a work, answer or comment, or a student in a class list: id, name and avatar URL.
 */
public class WPerson implements Parcelable {

	private int id;
	private String nickName;
	private String avatar;

	public WPerson() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.nickName);
		dest.writeString(this.avatar);
	}

	protected WPerson(Parcel in) {
		this.id = in.readInt();
		this.nickName = in.readString();
		this.avatar = in.readString();
	}

	public static final Parcelable.Creator<WPerson> CREATOR = new Parcelable.Creator<WPerson>() {
		public WPerson createFromParcel(Parcel in) {
			return new WPerson(in);
		}

		public WPerson[] newArray(int size) {
			return new WPerson[size];
		}
	};
}
