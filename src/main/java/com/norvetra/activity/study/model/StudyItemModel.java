/*
 * Adds three int fields to BaseList (homeworkType, allowDownload and allowShowBook), each with a
 * plain getter and setter. Any int is accepted without checks, and a field that is never set reads
 * as 0.
 */
package com.norvetra.activity.study.model;

import com.norvetra.base.model.BaseList;

public class StudyItemModel extends BaseList {
	//作业类型
	private int homeworkType;
	private int allowDownload;
	private int allowShowBook;
	
	public int getHomeworkType() {
		return homeworkType;
	}
	public void setHomeworkType(int homeworkType) {
		this.homeworkType = homeworkType;
	}
	public int getAllowDownload() {
		return allowDownload;
	}
	public void setAllowDownload(int allowDownload) {
		this.allowDownload = allowDownload;
	}
	public int getAllowShowBook() {
		return allowShowBook;
	}
	public void setAllowShowBook(int allowShowBook) {
		this.allowShowBook = allowShowBook;
	}
	
}
