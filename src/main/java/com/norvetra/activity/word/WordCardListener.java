package com.norvetra.activity.word;

import android.view.View;

/**
 * Base class with empty defaults; subclasses override only the callbacks they need.
 */
public class WordCardListener {
	/**
	 * 点击选项
	 * @param parentView 父布局
	 * @param childView 点击的选项
	 * @param position 选项位置
	 */
	void onAnswerClick(View parentView, View childView, int position) {
	}

	/**
	 * 选择的题目答对
	 */
	void onAnswerCorrent() {

	}

	/**
	 * 选择的题目答错
	 */
	void onAnswerError() {

	}
}
