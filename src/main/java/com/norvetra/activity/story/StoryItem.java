package com.norvetra.activity.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个故事 (AudioStories_8_0): a video (type 0) or an audio (type 1) story with its cover,
 * description and share link. Passed to StoryDescribeActivity as the extra "DescItem".
 */
public class StoryItem implements Parcelable {
	private int id;
	private int type;
	private String title;
	private String desc;
	private String image;
	private String duration;
	private String fileUrl;
	private String shareUrl;
	private String date;

	public StoryItem() {
	}

	protected StoryItem(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		title = in.readString();
		desc = in.readString();
		image = in.readString();
		duration = in.readString();
		fileUrl = in.readString();
		shareUrl = in.readString();
		date = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(image);
		dest.writeString(duration);
		dest.writeString(fileUrl);
		dest.writeString(shareUrl);
		dest.writeString(date);
	}

	public static final Parcelable.Creator<StoryItem> CREATOR = new Parcelable.Creator<StoryItem>() {
		@Override
		public StoryItem createFromParcel(Parcel in) {
			return new StoryItem(in);
		}

		@Override
		public StoryItem[] newArray(int size) {
			return new StoryItem[size];
		}
	};
}
