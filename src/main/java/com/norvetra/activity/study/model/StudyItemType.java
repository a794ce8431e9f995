/*
 * Maps integer type codes to kinds of study item: each constant keeps its code in the public value
 * field, and getFileType turns a code back into a constant.
 */
package com.norvetra.activity.study.model;

public enum StudyItemType {
	VIDEO(0),
	AUDIO(1),
	CATEGORY(2),
	WEBPAGE(3),
	PICTURE_BOOK(4),
	CLASS(5),
	HOMEWORK(6),
	WORD(7),
	UN_KNOW(-1);
	
	public int value;
	private StudyItemType(int type) {
		this.value = type;
	}
	/**
	 * Codes outside 0..7, for example 9, fall to UN_KNOW. Because UN_KNOW's own value is -1,
	 * getFileType(c.value) returns c for every constant c.
	 */
	public static StudyItemType getFileType(int type){
		StudyItemType studyItemType;
		switch (type) {
		case 0:
			studyItemType = VIDEO;
			break;
		case 1:
			studyItemType = AUDIO;
			break;
		case 2:
			studyItemType = CATEGORY;
			break;
		case 3:
			studyItemType = WEBPAGE;
			break;
		case 4:
			studyItemType = PICTURE_BOOK;
			break;
		case 5:
			studyItemType = CLASS;
			break;
		case 6:
			studyItemType = HOMEWORK;
			break;
		case 7:
			studyItemType = WORD;
			break;
		default:
			studyItemType = UN_KNOW;
			break;
		}
		
		return studyItemType;
	}
}
