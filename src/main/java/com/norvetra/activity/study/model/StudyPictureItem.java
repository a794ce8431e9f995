package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的绘本(录音后保存的绘本): a StudyItem with the resource id of the book it was recorded from and
 * the time it was saved, as StudyPictureTable stores them.
 */
public class StudyPictureItem extends StudyItem {
	private int ResId;
	private String SaveTime;		// 保存时间, shown in the list

	public StudyPictureItem() {
		super();
	}

	/**
	 * Reads the parent's fields first, in the order writeToParcel writes them.
	 */
	protected StudyPictureItem(Parcel in) {
		super(in);
		ResId = in.readInt();
		SaveTime = in.readString();
	}

	public int getResId() {
		return ResId;
	}

	public void setResId(int resId) {
		ResId = resId;
	}

	public String getTime() {
		return SaveTime;
	}

	public void setTime(String time) {
		SaveTime = time;
	}

	public void setFileType(StudyItemType fileType) {
		setFileType(fileType.value);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(ResId);
		dest.writeString(SaveTime);
	}

	public static final Parcelable.Creator<StudyPictureItem> CREATOR = new Parcelable.Creator<StudyPictureItem>() {
		@Override
		public StudyPictureItem createFromParcel(Parcel in) {
			return new StudyPictureItem(in);
		}

		@Override
		public StudyPictureItem[] newArray(int size) {
			return new StudyPictureItem[size];
		}
	};
}
