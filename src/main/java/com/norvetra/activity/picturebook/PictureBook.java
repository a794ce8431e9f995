/*
 * A Parcelable model of a picture book: version, name, share, audio, cover and video URLs, and its
 * list of pages. PictureJSON fills and writes it with Gson, and activities pass it between screens
 * in a Bundle.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class PictureBook implements Parcelable{
	/**
	 * Gson maps JSON keys to these field names exactly as written, so renaming a field changes the
	 * key it reads and writes.
	 */
	private String Ver;
	private String Name;
	private String ShareUrl;
	private String AudioUrl;//音频地址
	
	private String ImgUrl;//绘本封面图片
	private String VideoUrl;
	private List<PictureItem> Content;

	public PictureBook() {
		super();
	}
	/**
	 * Reads the fields in the same order writeToParcel writes them; changing the order on one side
	 * alone scrambles the fields.
	 */
	protected PictureBook(Parcel in) {
		Ver = in.readString();
		Name = in.readString();
		ShareUrl = in.readString();
		AudioUrl = in.readString();
		ImgUrl = in.readString();
		VideoUrl = in.readString();
		Content = in.createTypedArrayList(PictureItem.CREATOR);
	}

	public String getVer() {
		// A null or empty version is reported as "0".
		return TextUtils.isEmpty(Ver) ? "0" : Ver;
	}
	public void setVer(String ver) {
		Ver = ver;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	public String getAudioUrl() {
		return AudioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}
	public List<PictureItem> getContent() {
		return Content;
	}
	public void setContent(List<PictureItem> content) {
		Content = content;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public String getVideoUrl() {
		return VideoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Ver);
		dest.writeString(Name);
		dest.writeString(ShareUrl);
		dest.writeString(AudioUrl);
		dest.writeString(ImgUrl);
		dest.writeString(VideoUrl);
		// Pages are written as a typed list and read back with PictureItem.CREATOR.
		dest.writeTypedList(Content);
	}

	public static final Creator<PictureBook> CREATOR = new Creator<PictureBook>() {
		@Override
		public PictureBook createFromParcel(Parcel in) {
			return new PictureBook(in);
		}

		@Override
		public PictureBook[] newArray(int size) {
			return new PictureBook[size];
		}
	};
}
