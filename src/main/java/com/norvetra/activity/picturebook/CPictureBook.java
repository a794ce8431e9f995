/*
 * A PictureBook that also carries a resource ID string. The ID is written to a Parcel after the
 * base fields and read back in the same order.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 带资源id的绘本
 */
public class CPictureBook extends PictureBook {
	private String ResID;
	
	public CPictureBook(){}
	public CPictureBook(Parcel in) {
		super(in);
		// Must come after super(in), matching the write order in writeToParcel.
		ResID = in.readString();
	}
	
	
	public String getResID() {
		return ResID;
	}
	public void setResID(String resID) {
		ResID = resID;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ResID);
	}
	
	public static final Parcelable.Creator<CPictureBook> CREATOR = new Parcelable.Creator<CPictureBook>() {

		@Override
		public CPictureBook createFromParcel(Parcel in) {
			return new CPictureBook(in);
		}

		@Override
		public CPictureBook[] newArray(int size) {
			return new CPictureBook[size];
		}
	};
}
