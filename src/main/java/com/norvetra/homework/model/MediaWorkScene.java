/*
 * Carries the limits that apply to a media homework answer: the maximum text length, the maximum
 * number of images, audio clips and video clips, and audio and video durations. The values are
 * only stored and returned here. Nothing in this class checks them or fixes their units, so every
 * limit defaults to 0 until it is set.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

public class MediaWorkScene extends BaseModel{

	private int textMaxLength;
	private int imageMaxNum;
	private int audioMaxNum;
	private int videoMaxNum;
	private int audioDuration;
	private int videoDuration;
	
	public int getTextMaxLength() {
		return textMaxLength;
	}
	
	public void setTextMaxLength(int textMaxLength) {
		this.textMaxLength = textMaxLength;
	}
	
	public int getImageMaxNum() {
		return imageMaxNum;
	}
	
	public void setImageMaxNum(int imageMaxNum) {
		this.imageMaxNum = imageMaxNum;
	}
	
	public int getAudioMaxNum() {
		return audioMaxNum;
	}
	
	public void setAudioMaxNum(int audioMaxNum) {
		this.audioMaxNum = audioMaxNum;
	}
	
	public int getVideoMaxNum() {
		return videoMaxNum;
	}
	
	public void setVideoMaxNum(int videoMaxNum) {
		this.videoMaxNum = videoMaxNum;
	}

	public int getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(int audioDuration) {
		this.audioDuration = audioDuration;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}
	
}
