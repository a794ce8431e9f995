package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绘本的一页: its picture, its text and the second at which the page starts in the book audio.
 * Gson matches the capitalised field names to the keys of PictureBook.Content, in the server
 * Result and in the saved info file.
 */
public class PictureItem implements Parcelable {
	private String Photo;	// 图片地址(下载后为本地路径)
	private String Text;	// 文字
	private int Time;		// 本页开始时间, 秒

	public PictureItem() {
		super();
	}

	protected PictureItem(Parcel in) {
		Photo = in.readString();
		Text = in.readString();
		Time = in.readInt();
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	/** 本页开始时间(秒) */
	public int getTime() {
		return Time;
	}

	public void setTime(int time) {
		Time = time;
	}

	/**
	 * The page's start offset in the book audio in milliseconds, the unit the players seek to and
	 * the timers count in. For example Time 4 gives 4000.
	 */
	public int getDuration() {
		return Time * 1000;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Photo);
		dest.writeString(Text);
		dest.writeInt(Time);
	}

	public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
		@Override
		public PictureItem createFromParcel(Parcel in) {
			return new PictureItem(in);
		}

		@Override
		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}
	};
}
