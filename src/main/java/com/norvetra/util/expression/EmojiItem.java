package com.norvetra.util.expression;

/**
 * One emoji: its key as written in text (e.g. "[smile]") and the id of its drawable (0 when
 * the drawable is missing).
 */
public class EmojiItem {

	private String key;
	private int value;

	public EmojiItem() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
