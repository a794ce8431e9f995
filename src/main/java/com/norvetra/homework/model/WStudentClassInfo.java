/*
 * The class roster for one homework: all students, the students who are not done, and the Score
 * whose options define the rating scale. It is Parcelable. Score is written first and the two
 * student lists follow, and the Parcel constructor must read them in that order.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WStudentClassInfo implements Parcelable {

	private ArrayList<WStudent> studentList;
	private ArrayList<WStudent> undoneList;
	private Score score;
	
	public WStudentClassInfo() {}
	
	public Score getScore() {
		return score;
	}

	public void setScore(Score score) {
		this.score = score;
	}
	
	public ArrayList<WStudent> getStudentList() {
		return studentList;
	}

	public ArrayList<WStudent> getUndoneList() {
		return undoneList;
	}

	public void setUndoneList(ArrayList<WStudent> undoneList) {
		this.undoneList = undoneList;
	}

	public void setStudentList(ArrayList<WStudent> studentList) {
		this.studentList = studentList;
	}

	protected WStudentClassInfo(Parcel in) {
		this.score = in.readParcelable(Score.class.getClassLoader());
		// Each element is rebuilt through WStudent.CREATOR. A list written as null comes back as
		// null.
		this.studentList = in.createTypedArrayList(WStudent.CREATOR);
		this.undoneList = in.createTypedArrayList(WStudent.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.score, flags);
		// writeTypedList writes no class names for the elements, which is why the reader has to
		// name WStudent.CREATOR explicitly.
		dest.writeTypedList(this.studentList);
		dest.writeTypedList(this.undoneList);
	}

	public static final Parcelable.Creator<WStudentClassInfo> CREATOR = new Parcelable.Creator<WStudentClassInfo>() {
		public WStudentClassInfo createFromParcel(Parcel in) {
			return new WStudentClassInfo(in);
		}

		public WStudentClassInfo[] newArray(int size) {
			return new WStudentClassInfo[size];
		}
	};
}
