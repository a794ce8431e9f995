/*
 * One group shown by WStudentListAdapter: its StudentState, the display name and the students it
 * holds. It is Parcelable. The state travels as its enum ordinal, so the writer and the reader
 * depend on the same constant order in StudentState.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WStudentList implements Parcelable {

	private WStudentListAdapter.StudentState state;
	private String stateName;
	private ArrayList<WStudent> studentList;

	public WStudentList() {
	}

	public WStudentListAdapter.StudentState getState() {
		return state;
	}

	public void setState(WStudentListAdapter.StudentState state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public ArrayList<WStudent> getStudentList() {
		return studentList;
	}

	public void setStudentList(ArrayList<WStudent> studentList) {
		this.studentList = studentList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null state is written as -1, and any other state as its ordinal; for example,
		// STATE_UN_SCORE is written as 1. Reordering the enum constants changes what these numbers
		// mean.
		dest.writeInt(this.state == null ? -1 : this.state.ordinal());
		dest.writeString(this.stateName);
		dest.writeTypedList(this.studentList);
	}

	protected WStudentList(Parcel in) {
		int tmpState = in.readInt();
		// -1 restores null. Any other value is used directly as an index into values(), so it must
		// be a valid ordinal.
		this.state = tmpState == -1 ? null : WStudentListAdapter.StudentState.values()[tmpState];
		this.stateName = in.readString();
		this.studentList = in.createTypedArrayList(WStudent.CREATOR);
	}

	public static final Parcelable.Creator<WStudentList> CREATOR = new Parcelable.Creator<WStudentList>() {
		@Override
		public WStudentList createFromParcel(Parcel source) {
			return new WStudentList(source);
		}

		@Override
		public WStudentList[] newArray(int size) {
			return new WStudentList[size];
		}
	};
}
