package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ihimee.chs.MusicItem;

/**
 * One row of the study list (GetStudyItem). It is also a MusicItem, so audio rows go straight into
 * the MusicService playlist. Gson keeps the list cache (MainActivityCache) and the Intent extra
 * "StudyItem" carries it as a Parcelable. The field names follow the server keys, as in
 * PictureBook.
 */
public class StudyItem extends MusicItem implements Parcelable {
	private String Id;
	private String Title;
	private int Type;				// StudyItemType.value
	private String DownLoadUrl;		// 下载/播放地址
	private String Duration;
	private String ImgUrl;
	private String Url;
	private int IsNew;
	private String Desc;
	private String Time;
	private int progress;			// 下载进度(0-100)

	public StudyItem() {
		super();
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected StudyItem(Parcel in) {
		super();
		Id = in.readString();
		Title = in.readString();
		Type = in.readInt();
		DownLoadUrl = in.readString();
		Duration = in.readString();
		ImgUrl = in.readString();
		Url = in.readString();
		IsNew = in.readInt();
		Desc = in.readString();
		Time = in.readString();
		progress = in.readInt();
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getFileType() {
		return Type;
	}

	public void setFileType(int fileType) {
		Type = fileType;
	}

	/** 类型, never null (an unknown code is UN_KNOW) */
	public StudyItemType getFileType2() {
		return StudyItemType.getFileType(Type);
	}

	public String getUrlPath() {
		return DownLoadUrl;
	}

	public void setUrlPath(String urlPath) {
		DownLoadUrl = urlPath;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getImageUrl() {
		return ImgUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImgUrl = imageUrl;
	}

	public String getVideoUrl() {
		return Url;
	}

	public void setVideoUrl(String videoUrl) {
		Url = videoUrl;
	}

	public int getNewCount() {
		return IsNew;
	}

	public void setNewCount(int newCount) {
		IsNew = newCount;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getCreateTime() {
		return Time;
	}

	public void setCreateTime(String createTime) {
		Time = createTime;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(Title);
		dest.writeInt(Type);
		dest.writeString(DownLoadUrl);
		dest.writeString(Duration);
		dest.writeString(ImgUrl);
		dest.writeString(Url);
		dest.writeInt(IsNew);
		dest.writeString(Desc);
		dest.writeString(Time);
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<StudyItem> CREATOR = new Parcelable.Creator<StudyItem>() {
		@Override
		public StudyItem createFromParcel(Parcel in) {
			return new StudyItem(in);
		}

		@Override
		public StudyItem[] newArray(int size) {
			return new StudyItem[size];
		}
	};
}
