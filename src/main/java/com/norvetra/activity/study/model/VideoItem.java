package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a play list: its title, its URL and, when it was downloaded, the local file to
 * play instead (playPath, may be null).
 */
public class VideoItem implements Parcelable {
	private String title;
	private String videoUrl;
	private String playPath;

	public VideoItem(String title, String videoUrl) {
		this.title = title;
		this.videoUrl = videoUrl;
	}

	public VideoItem(String title, String videoUrl, String playPath) {
		this(title, videoUrl);
		this.playPath = playPath;
	}

	protected VideoItem(Parcel in) {
		title = in.readString();
		videoUrl = in.readString();
		playPath = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getPlayPath() {
		return playPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(videoUrl);
		dest.writeString(playPath);
	}

	public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
		@Override
		public VideoItem createFromParcel(Parcel in) {
			return new VideoItem(in);
		}

		@Override
		public VideoItem[] newArray(int size) {
			return new VideoItem[size];
		}
	};
}
