package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment, voice comment or praise on a post (type holds a CommentType value). When it
 * answers another comment, replyUserId (> 0) and the reply fields name the user answered.
 */
public class DynamicComment implements Parcelable {

	private int commentID;
	private int dynamicID;
	private int userID;
	private String nickName;
	private String userHeadURL;
	private int replyUserId;
	private String replyUserName;
	private String replyHeadURL;
	private int type;
	private String content;
	private String voiceURL;
	private String voiceDuration;
	private String createTime;

	public DynamicComment() {
		super();
	}

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}

	public int getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(int dynamicID) {
		this.dynamicID = dynamicID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHeadURL() {
		return userHeadURL;
	}

	public void setUserHeadURL(String userHeadURL) {
		this.userHeadURL = userHeadURL;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyHeadURL() {
		return replyHeadURL;
	}

	public void setReplyHeadURL(String replyHeadURL) {
		this.replyHeadURL = replyHeadURL;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private DynamicComment(Parcel in) {
		commentID = in.readInt();
		dynamicID = in.readInt();
		userID = in.readInt();
		nickName = in.readString();
		userHeadURL = in.readString();
		replyUserId = in.readInt();
		replyUserName = in.readString();
		replyHeadURL = in.readString();
		type = in.readInt();
		content = in.readString();
		voiceURL = in.readString();
		voiceDuration = in.readString();
		createTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(commentID);
		out.writeInt(dynamicID);
		out.writeInt(userID);
		out.writeString(nickName);
		out.writeString(userHeadURL);
		out.writeInt(replyUserId);
		out.writeString(replyUserName);
		out.writeString(replyHeadURL);
		out.writeInt(type);
		out.writeString(content);
		out.writeString(voiceURL);
		out.writeString(voiceDuration);
		out.writeString(createTime);
	}

	public static final Parcelable.Creator<DynamicComment> CREATOR = new Parcelable.Creator<DynamicComment>() {

		public DynamicComment createFromParcel(Parcel in) {
			return new DynamicComment(in);
		}

		public DynamicComment[] newArray(int size) {
			return new DynamicComment[size];
		}
	};
}
