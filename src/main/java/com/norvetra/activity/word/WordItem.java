package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A word or an example sentence: its text, its audio and its definition (or translation).
 * Parcelable, because WordDetails writes it with writeParcelable.
 */
public class WordItem implements Parcelable {
	private String content;
	private String audioUrl;
	private String definition;

	public WordItem() {
	}

	protected WordItem(Parcel in) {
		this.content = in.readString();
		this.audioUrl = in.readString();
		this.definition = in.readString();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeString(this.audioUrl);
		dest.writeString(this.definition);
	}

	public static final Parcelable.Creator<WordItem> CREATOR = new Parcelable.Creator<WordItem>() {
		@Override
		public WordItem createFromParcel(Parcel source) {
			return new WordItem(source);
		}

		@Override
		public WordItem[] newArray(int size) {
			return new WordItem[size];
		}
	};
}
