package com.norvetra.activity.more.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture: its id, the full-size and thumbnail addresses (URLs or local paths), its size in
 * pixels and when it was taken or posted. Travels in intents as a Parcelable.
 */
public class BaseImage implements Parcelable {

	private int id;
	private String bigImage;
	private String smallImage;
	private int width;
	private int height;
	private String createTime;

	public BaseImage() {
	}

	protected BaseImage(Parcel in) {
		id = in.readInt();
		bigImage = in.readString();
		smallImage = in.readString();
		width = in.readInt();
		height = in.readInt();
		createTime = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(bigImage);
		dest.writeString(smallImage);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(createTime);
	}

	public static final Creator<BaseImage> CREATOR = new Creator<BaseImage>() {
		@Override
		public BaseImage createFromParcel(Parcel in) {
			return new BaseImage(in);
		}

		@Override
		public BaseImage[] newArray(int size) {
			return new BaseImage[size];
		}
	};

}
