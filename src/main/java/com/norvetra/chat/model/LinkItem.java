package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of the chat list, or, for a group send, all receivers at once (ids joined with "-",
 * names with ","). Also carries the summary of the last message from GetTalkList. chatStyle holds a
 * ChatStyle value, fileType a ChatFileType value.
 */
public class LinkItem implements Parcelable {

	private String userId;
	private String userName;
	private String avatar;
	private int chatStyle;
	private String date;
	private int lastId;
	private String content;
	private int fileType;

	public LinkItem() {
		super();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getChatStyle() {
		return chatStyle;
	}

	public void setChatStyle(int chatStyle) {
		this.chatStyle = chatStyle;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private LinkItem(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		avatar = in.readString();
		chatStyle = in.readInt();
		date = in.readString();
		lastId = in.readInt();
		content = in.readString();
		fileType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(userName);
		out.writeString(avatar);
		out.writeInt(chatStyle);
		out.writeString(date);
		out.writeInt(lastId);
		out.writeString(content);
		out.writeInt(fileType);
	}

	public static final Parcelable.Creator<LinkItem> CREATOR = new Parcelable.Creator<LinkItem>() {

		public LinkItem createFromParcel(Parcel in) {
			return new LinkItem(in);
		}

		public LinkItem[] newArray(int size) {
			return new LinkItem[size];
		}
	};
}
