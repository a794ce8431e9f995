package com.norvetra.friendcircle.model;

/**
 * value is compared with DynamicMessage.getMsgType(). TEXT selects the text preview.
 */
public enum DynamicType {
	IMAGE(0), VIDEO(1), TEXT(2), MESSAGE(3);
	
	public int value;
	
	private DynamicType(int value) {
		this.value = value;
	}
	
}
