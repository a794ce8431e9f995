/*
 * Three comment kinds, each mapped to the integer code held in type.
 */
package com.norvetra.friendcircle.model;

public enum CommentType {
	TEXT(1),
	VOICE(2),
	PRAISE(3);
	
	public int type;
	
	private CommentType(int type) {
		this.type = type;
	}
	
}
