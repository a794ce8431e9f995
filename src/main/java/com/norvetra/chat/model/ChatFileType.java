/*
 * Numeric codes for chat message kinds, held in ChatItem's fileType field.
 */
package com.norvetra.chat.model;

public enum ChatFileType {
	CHAT_TEXT(0), CHAT_SOUND(1), CHAT_PHOTO(2), CHAT_VIDEO(3), CHAT_SOUND_IMAGE(4), CHAT_IMAGE_TASK(5), RECALL_MESSAGE(6), PICTURE_BOOK(7);

	public int value;

	ChatFileType(int value) {
		this.value = value;
	}
}
