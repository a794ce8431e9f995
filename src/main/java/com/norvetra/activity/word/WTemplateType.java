/*
 * Lists the four word-card template kinds, each with a fixed integer code.
 */
package com.norvetra.activity.word;

public enum WTemplateType {
	/**
	 * 看图识词
	 */
	WORD_IMAGE(1),
	/**
	 * 定义识词
	 */
	WORD_DEFINITION(2),
	/**
	 * 听音识词
	 */
	AUDIO_DEFINITION(3),
	/**
	 * 拼字
	 */
	WORD_SPELL(4);
	
	public int value;
	
	WTemplateType(int value){
		this.value=value;
	}
}
