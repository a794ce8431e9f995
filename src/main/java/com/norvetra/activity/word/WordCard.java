package com.norvetra.activity.word;

import java.util.ArrayList;

/**
 * 单词卡: one card of a word lesson. templateCode is a WTemplateType value, optionList the choices
 * (picture URLs for WORD_IMAGE, texts otherwise), answerValue the positions of the right choices
 * in order, and answerValueStu the positions the student picked.
 */
public class WordCard {
	private int templateCode;
	private String content;
	private String audioUrl;
	private ArrayList<String> optionList = new ArrayList<String>();
	private ArrayList<Integer> answerValue = new ArrayList<Integer>();
	private ArrayList<Integer> answerValueStu;
	private WordDetails wordItem;

	public int getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(int templateCode) {
		this.templateCode = templateCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public ArrayList<String> getOptionList() {
		return optionList;
	}

	public void setOptionList(ArrayList<String> optionList) {
		this.optionList = optionList;
	}

	public void addAnswerValue(int value) {
		answerValue.add(value);
	}

	public ArrayList<Integer> getAnswerValue() {
		return answerValue;
	}

	public ArrayList<Integer> getAnswerValueStu() {
		return answerValueStu;
	}

	public void setAnswerValueStu(ArrayList<Integer> answerValueStu) {
		this.answerValueStu = answerValueStu;
	}

	/** 单词详情 */
	public WordDetails getWordItem() {
		return wordItem;
	}

	public void setWordItem(WordDetails wordItem) {
		this.wordItem = wordItem;
	}
}
