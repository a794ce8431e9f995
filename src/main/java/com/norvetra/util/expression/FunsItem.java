package com.norvetra.util.expression;

import com.norvetra.chat.model.ChatFileType;

/**
 * One button of the chat "more functions" panel: its label, its icon and the kind of message it
 * starts.
 */
public class FunsItem {

	private int nameId;
	private int iconId;
	private ChatFileType fileType;

	public FunsItem(int nameId, int iconId, ChatFileType fileType) {
		this.nameId = nameId;
		this.iconId = iconId;
		this.fileType = fileType;
	}

	public int getNameId() {
		return nameId;
	}

	public int getIconId() {
		return iconId;
	}

	public ChatFileType getFileType() {
		return fileType;
	}
}
