/*
 * One student's entry in a homework, made of the work id, the person and the score value. It is
 * Parcelable, so it can travel inside WStudentList and WStudentClassInfo. writeToParcel writes
 * workId, then person, then scoreValue, and the Parcel constructor must read them in that same
 * order.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WStudent implements Parcelable{

	private int workId;
	private WPerson person;
	private int scoreValue; // 0， 1， 2，3 为零表示学生未评分

	public int getWorkId() {
		return workId;
	}
	
	public void setWorkId(int workId) {
		this.workId = workId;
	}
	
	public WPerson getPerson() {
		return person;
	}
	
	public void setPerson(WPerson person) {
		this.person = person;
	}
	
	public int getScoreValue() {
		return scoreValue;
	}
	
	public void setScoreValue(int scoreValue) {
		this.scoreValue = scoreValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.workId);
		// writeParcelable records the concrete class name. This lets the reader rebuild it with
		// WPerson's class loader, and a null person round-trips as null.
		dest.writeParcelable(this.person, flags);
		dest.writeInt(this.scoreValue);
	}

	public WStudent() {
	}

	protected WStudent(Parcel in) {
		// The read order mirrors writeToParcel exactly: the int, then the parcelable, then the
		// int.
		this.workId = in.readInt();
		this.person = in.readParcelable(WPerson.class.getClassLoader());
		this.scoreValue = in.readInt();
	}

	public static final Parcelable.Creator<WStudent> CREATOR = new Parcelable.Creator<WStudent>() {
		@Override
		public WStudent createFromParcel(Parcel source) {
			return new WStudent(source);
		}

		@Override
		public WStudent[] newArray(int size) {
			return new WStudent[size];
		}
	};
}
