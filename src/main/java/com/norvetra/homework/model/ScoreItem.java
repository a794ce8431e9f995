package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One work's score: the scheme it was given in (Score), the value given, and the teacher's
 * comment as a media item.
 */
public class ScoreItem extends Score {

	private int scoreValue;
	private MediaWorkItem workScoreItem;

	public ScoreItem() {
	}

	public int getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(int scoreValue) {
		this.scoreValue = scoreValue;
	}

	public MediaWorkItem getWorkScoreItem() {
		return workScoreItem;
	}

	public void setWorkScoreItem(MediaWorkItem workScoreItem) {
		this.workScoreItem = workScoreItem;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The scheme first, then this item's own fields, in the order ScoreItem(Parcel) reads them.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.scoreValue);
		dest.writeParcelable(this.workScoreItem, flags);
	}

	protected ScoreItem(Parcel in) {
		super(in);
		this.scoreValue = in.readInt();
		this.workScoreItem = in.readParcelable(MediaWorkItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<ScoreItem> CREATOR = new Parcelable.Creator<ScoreItem>() {
		public ScoreItem createFromParcel(Parcel in) {
			return new ScoreItem(in);
		}

		public ScoreItem[] newArray(int size) {
			return new ScoreItem[size];
		}
	};
}
