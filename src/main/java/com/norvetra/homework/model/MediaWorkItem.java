package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.List;

/**
 * A media work entry: the task, a student's answer or a teacher's comment, with its owner, text,
 * time, score and its voice, image and video lists. Parcelable because a ScoreItem carries one.
 */
public class MediaWorkItem implements Parcelable {

	private int workID;
	private WPerson person;
	private String desc;
	private String createTime;
	private ScoreItem score;
	private List<AudioItem> audioList;
	private List<BaseImage> imageList;
	private List<DynamicVideo> videoList;

	public MediaWorkItem() {
	}

	public int getWorkID() {
		return workID;
	}

	public void setWorkID(int workID) {
		this.workID = workID;
	}

	public WPerson getPerson() {
		return person;
	}

	public void setPerson(WPerson person) {
		this.person = person;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ScoreItem getScore() {
		return score;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	public List<AudioItem> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<AudioItem> audioList) {
		this.audioList = audioList;
	}

	public List<BaseImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<BaseImage> imageList) {
		this.imageList = imageList;
	}

	public List<DynamicVideo> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<DynamicVideo> videoList) {
		this.videoList = videoList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The lists are written as values, so a null list reads back as null.
		dest.writeInt(this.workID);
		dest.writeParcelable(this.person, flags);
		dest.writeString(this.desc);
		dest.writeString(this.createTime);
		dest.writeParcelable(this.score, flags);
		dest.writeList(this.audioList);
		dest.writeList(this.imageList);
		dest.writeList(this.videoList);
	}

	@SuppressWarnings("unchecked")
	protected MediaWorkItem(Parcel in) {
		this.workID = in.readInt();
		this.person = in.readParcelable(WPerson.class.getClassLoader());
		this.desc = in.readString();
		this.createTime = in.readString();
		this.score = in.readParcelable(ScoreItem.class.getClassLoader());
		this.audioList = in.readArrayList(AudioItem.class.getClassLoader());
		this.imageList = in.readArrayList(BaseImage.class.getClassLoader());
		this.videoList = in.readArrayList(DynamicVideo.class.getClassLoader());
	}

	public static final Parcelable.Creator<MediaWorkItem> CREATOR = new Parcelable.Creator<MediaWorkItem>() {
		public MediaWorkItem createFromParcel(Parcel in) {
			return new MediaWorkItem(in);
		}

		public MediaWorkItem[] newArray(int size) {
			return new MediaWorkItem[size];
		}
	};
}
