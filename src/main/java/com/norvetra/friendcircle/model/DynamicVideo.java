package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of a post: the file or URL, its thumbnail and its duration (kept as text).
 */
public class DynamicVideo implements Parcelable {

	private int id;
	private String path;
	private String thumbPath;
	private String duration;

	public DynamicVideo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private DynamicVideo(Parcel in) {
		id = in.readInt();
		path = in.readString();
		thumbPath = in.readString();
		duration = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(path);
		out.writeString(thumbPath);
		out.writeString(duration);
	}

	public static final Parcelable.Creator<DynamicVideo> CREATOR = new Parcelable.Creator<DynamicVideo>() {

		public DynamicVideo createFromParcel(Parcel in) {
			return new DynamicVideo(in);
		}

		public DynamicVideo[] newArray(int size) {
			return new DynamicVideo[size];
		}
	};
}
