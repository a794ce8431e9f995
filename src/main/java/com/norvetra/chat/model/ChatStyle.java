/*
 * Chat permission levels, from off to text only to all media.
 */
package com.norvetra.chat.model;

public enum ChatStyle {
	
	/**
	 * 完全关闭聊天
	 */
	CHAT_DISIBLE(0),

	/**
	 * 只能文字聊天
	 */
	CHAT_JUST_TEXT(1),
	
	/**
	 * 文字，图片，语音均可
	 */
	CHAT_ALL(2);
	
	public int value;
	ChatStyle(int value){
		this.value = value;
	}
}
