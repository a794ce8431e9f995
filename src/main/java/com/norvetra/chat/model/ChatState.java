/*
 * Send and playback states of a chat message, each with the int code that ChatItemView.setInfo
 * compares against.
 */
package com.norvetra.chat.model;

public enum ChatState {
	
	/**
	 * 发送失败
	 */
	FAIL(0),

	/**
	 * 发送成功
	 */
	SUCCESS(1),
	
	/**
	 * 上传或者是发送处理中
	 */
	PROGRESS(2),
	
	/**
	 * 语音正在播放
	 */
	PLAYING(3),
	
	/**
	 * 正在下载中
	 */
	DOWNLOADING(4);
	
	public int value;
	ChatState(int value){
		this.value = value;
	}
}
