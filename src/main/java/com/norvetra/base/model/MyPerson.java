/*
 * Models a person's profile as a Parcelable so it can be passed between Android components. Fields
 * are written to a Parcel in a fixed order and read back by the Parcel constructor in that same
 * order. The class list is kept as raw text and is only parsed into ClassItem objects when
 * getClassList is called.
 */
package com.norvetra.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPerson implements Parcelable {

	private String id;
	private String nickName;
	private String userName;
	private String avatar;
	private String birthday;
	private String mobile;

	/**
	 * Raw class data: either JSON array text of objects with Id and Name, or comma-separated class
	 * IDs; getClassList accepts both forms.
	 */
	private String classList;
	private int personType;
	private boolean showPicture;

	/**
	 * These defaults apply only to the no-argument constructor; the Parcel constructor overwrites
	 * both with whatever was written.
	 */
	private int homePageStyle = 0;
	private int recordMaxTime = 60;

	public MyPerson() {

	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, including mobile after
	 * recordMaxTime. Adding or reordering a field on one side without the other shifts every later
	 * read and yields wrong values.
	 */
	public MyPerson(Parcel in) {
		this.id = in.readString();
		this.nickName = in.readString();
		this.userName = in.readString();
		this.avatar = in.readString();
		this.birthday = in.readString();
		this.classList = in.readString();
		this.personType = in.readInt();
		// The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
		this.showPicture = in.readInt() == 1;
		this.recordMaxTime = in.readInt();
		this.mobile = in.readString();
		this.homePageStyle = in.readInt();
	}

	public int getHomePageStyle() {
		return homePageStyle;
	}

	public void setHomePageStyle(int homePageStyle) {
		this.homePageStyle = homePageStyle;
	}

	public boolean isShowPicture() {
		return showPicture;
	}

	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}

	public int getPersonType() {
		return personType;
	}

	public void setPersonType(int personType) {
		this.personType = personType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String phoneNumber) {
		this.mobile = phoneNumber;
	}

	/**
	 * Parses on every call and returns a new list, empty when no class data is set. For example
	 * [{"Id":"3","Name":"A"}] gives one item with Id 3 and Name A. The text 3,7 is not JSON, so
	 * the catch splits it into items with Ids 3 and 7 and names 班级编号(3) and 班级编号(7). A lone 3
	 * gives one item whose Id and Name are both 3.
	 */
	public ArrayList<ClassItem> getClassList() {
		ArrayList<ClassItem> mList = new ArrayList<ClassItem>();
		if (classList == null) {
			return mList;
		}
		try {
			JSONArray jsonArray = new JSONArray(classList);
			for (int i = 0; i < jsonArray.length(); i++) {
				ClassItem item = new ClassItem();
				JSONObject classObject = jsonArray.getJSONObject(i);
				item.setId(classObject.optString("Id"));
				item.setName(classObject.optString("Name"));
				mList.add(item);
			}
		} catch (Exception e) {
			if (!classList.contains(",")) {
				ClassItem item = new ClassItem();
				item.setId(classList);
				item.setName(classList);
				mList.add(item);
			} else {
				String[] list = classList.split(",");
				for (int i = 0; i < list.length; i++) {
					ClassItem item = new ClassItem();
					item.setId(list[i]);
					item.setName("班级编号(" + list[i] + ")");
					mList.add(item);
				}
			}
		}

		return mList;
	}

	/**
	 * Returns the unparsed text, unlike getClassList.
	 */
	public String getClassStr() {
		return classList;
	}

	public void setClassList(String classJSONArray) {
		this.classList = classJSONArray;
	}

	public int getRecordMaxTime() {
		return recordMaxTime;
	}

	public void setRecordMaxTime(int recordMaxTime) {
		this.recordMaxTime = recordMaxTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.id);
		out.writeString(this.nickName);
		out.writeString(this.userName);
		out.writeString(this.avatar);
		out.writeString(this.birthday);
		out.writeString(this.classList);
		out.writeInt(this.personType);
		out.writeInt(this.showPicture ? 1 : 0);
		out.writeInt(this.recordMaxTime);
		out.writeString(this.mobile);
		out.writeInt(this.homePageStyle);
	}

	public static final Parcelable.Creator<MyPerson> CREATOR = new Parcelable.Creator<MyPerson>() {

		public MyPerson createFromParcel(Parcel parcel) {
			return new MyPerson(parcel);
		}

		public MyPerson[] newArray(int size) {
			return new MyPerson[size];
		}
	};
}
