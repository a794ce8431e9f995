/*
 * Bundles everything a class-wide media homework screen needs: the assignment item, a separate
 * answer item of the same type, the scene limits for answers and the class's student information.
 * It only stores and returns these references through getters and setters. Unlike the single-view
 * model, it also carries WStudentClassInfo.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

public class MediaWorkListModel extends BaseModel {

	private MediaWorkItem AnswerItem;
	private MediaWorkItem mediaWorkItem;
	private MediaWorkScene mediaWorkScene;
	private WStudentClassInfo classInfo;
	
	public MediaWorkItem getMediaWorkItem() {
		return mediaWorkItem;
	}
	
	public void setMediaWorkItem(MediaWorkItem mediaWorkItem) {
		this.mediaWorkItem = mediaWorkItem;
	}
	
	public MediaWorkScene getMediaWorkScene() {
		return mediaWorkScene;
	}
	
	public void setMediaWorkScene(MediaWorkScene mediaWorkScene) {
		this.mediaWorkScene = mediaWorkScene;
	}

	public MediaWorkItem getAnswerItem() {
		return AnswerItem;
	}

	public void setAnswerItem(MediaWorkItem answerItem) {
		AnswerItem = answerItem;
	}

	public WStudentClassInfo getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(WStudentClassInfo classInfo) {
		this.classInfo = classInfo;
	}
	
}
