/*
 * Holds the data for a single media homework view: the assignment item, an answer item of the same
 * type and the scene limits for answers. It has the same shape as MediaWorkListModel, minus the
 * class information.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

public class MediaWorkSingleModel extends BaseModel {

	private MediaWorkItem AnswerItem;
	private MediaWorkItem mediaWorkItem;
	private MediaWorkScene mediaWorkScene;
	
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
	
}
