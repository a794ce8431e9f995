/*
 * Maps story media kinds to the integer codes held in StoryItem's type.
 */
package com.norvetra.activity.story;

/**
 * 类型
 */
public enum StoryType {
	/** Video **/
	VIDEO(0),
	/** audio **/
	AUDIO(1);

	private int value;

	private StoryType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
