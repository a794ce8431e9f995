package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice clip of a work: where it plays from (a local file or a URL) and its length in seconds.
 */
public class AudioItem implements Parcelable {

	private int duration; // 秒
	private String playPath;

	public AudioItem() {
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPlayPath() {
		return playPath;
	}

	public void setPlayPath(String playPath) {
		this.playPath = playPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.duration);
		dest.writeString(this.playPath);
	}

	protected AudioItem(Parcel in) {
		this.duration = in.readInt();
		this.playPath = in.readString();
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in);
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
