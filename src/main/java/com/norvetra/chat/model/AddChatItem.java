package com.norvetra.chat.model;

/**
 * The result of AddChat/ForwardChat for one receiver: the chat id the server gave the message.
 */
public class AddChatItem {

	private String userId;
	private int chatId;

	public AddChatItem() {
		super();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}
}
