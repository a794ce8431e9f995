package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * The scoring scheme of a work: each score value with its label (value 0 means not scored), and
 * the images of a lit and an unlit star.
 */
public class Score implements Parcelable {

	private SparseArray<String> optionValue;
	private String enableUrl;
	private String disableUrl;

	public Score() {
	}

	public SparseArray<String> getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(SparseArray<String> optionValue) {
		this.optionValue = optionValue;
	}

	public String getEnableUrl() {
		return enableUrl;
	}

	public void setEnableUrl(String enableUrl) {
		this.enableUrl = enableUrl;
	}

	public String getDisableUrl() {
		return disableUrl;
	}

	public void setDisableUrl(String disableUrl) {
		this.disableUrl = disableUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The options go as a count (-1 for none) followed by key/label pairs.
		if (this.optionValue == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.optionValue.size());
			for (int i = 0; i < this.optionValue.size(); i++) {
				dest.writeInt(this.optionValue.keyAt(i));
				dest.writeString(this.optionValue.valueAt(i));
			}
		}
		dest.writeString(this.enableUrl);
		dest.writeString(this.disableUrl);
	}

	protected Score(Parcel in) {
		int size = in.readInt();
		if (size >= 0) {
			this.optionValue = new SparseArray<String>(size);
			for (int i = 0; i < size; i++) {
				int key = in.readInt();
				this.optionValue.put(key, in.readString());
			}
		}
		this.enableUrl = in.readString();
		this.disableUrl = in.readString();
	}

	public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
		public Score createFromParcel(Parcel in) {
			return new Score(in);
		}

		public Score[] newArray(int size) {
			return new Score[size];
		}
	};
}
