/*
 * Holds the detail content of one word card: the word and an example sentence as WordItems, plus
 * picture, tip, similar-word and video strings. It is Parcelable so WordActivity can pass it to
 * WordDetailsActivity in a bundle. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, or values end up in the wrong fields.
 */
package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

public class WordDetails implements Parcelable{
	/**
	 * 例句
	 */
	private WordItem example;
	/**
	 * 讲解配图
	 */
	private String explainPicture;
	/**
	 * Tips
	 */
	private String tips;
	
	/**
	 * 易混单词
	 */
	private String similarWord;
	/**
	 * Tips图片
	 */
	private String tipsPicutre;
	
	/**
	 * VideoCover(视频封面) 的URL
	 */
	private String videoCover;
	
	/**
	 * VideoUrl(视频) 的URL
	 */
	private String videoUrl;
	
	/**
	 * The main word whose content, audio and definition WordParse fills from the Detail object.
	 */
	private WordItem word;

	public WordItem getWord() {
		return word;
	}
	
	public void setWord(WordItem word) {
		this.word = word;
	}

	public String getExplainPicture() {
		return explainPicture;
	}

	public void setExplainPicture(String explainPicture) {
		this.explainPicture = explainPicture;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getSimilarWord() {
		return similarWord;
	}

	public void setSimilarWord(String similarWord) {
		this.similarWord = similarWord;
	}

	public String getTipsPicutre() {
		return tipsPicutre;
	}

	public void setTipsPicutre(String tipsPicutre) {
		this.tipsPicutre = tipsPicutre;
	}

	public WordItem getExample() {
		return example;
	}

	public void setExample(WordItem example) {
		this.example = example;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is word, four strings, example, then two video strings. The Parcel
		// constructor reads in exactly this order.
		dest.writeParcelable(this.word, flags);
		dest.writeString(this.explainPicture);
		dest.writeString(this.tips);
		dest.writeString(this.similarWord);
		dest.writeString(this.tipsPicutre);
		dest.writeParcelable(this.example, flags);
		dest.writeString(this.videoCover);
		dest.writeString(this.videoUrl);
	}
	
	/**
	 * Used by WordParse, which then fills the fields through the setters.
	 */
	public WordDetails() {
	}

	protected WordDetails(Parcel in) {
		// A null WordItem written by writeParcelable comes back as null here.
		this.word = in.readParcelable(WordItem.class.getClassLoader());
		this.explainPicture = in.readString();
		this.tips = in.readString();
		this.similarWord = in.readString();
		this.tipsPicutre = in.readString();
		this.example = in.readParcelable(WordItem.class.getClassLoader());
		this.videoCover = in.readString();
		this.videoUrl = in.readString();
	}

	/**
	 * Required so the Intent extra can be rebuilt by getParcelableExtra in WordDetailsActivity.
	 */
	public static final Parcelable.Creator<WordDetails> CREATOR = new Parcelable.Creator<WordDetails>() {
		@Override
		public WordDetails createFromParcel(Parcel source) {
			return new WordDetails(source);
		}

		@Override
		public WordDetails[] newArray(int size) {
			return new WordDetails[size];
		}
	};
	
}
