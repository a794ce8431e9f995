package com.norvetra.view.plus;

/**
 * One line of the rotating notices, filled by ParsePlusJSON.getPushNoticeList: the text is the
 * title, time is its date and isSign tells whether the notice asks to be signed (1).
 */
public class PushNotice extends BaseFunction {

	private int id;
	private String time;
	private int isSign;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getIsSign() {
		return isSign;
	}
	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

}
