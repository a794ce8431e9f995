/*
 * Base for word-card quiz templates. It holds the current card, its listener and the list of
 * chosen option indices. It reports each judged answer to the listener 700 ms later through a
 * Handler. Subclasses bind the layout in their constructors and call initValue for each card.
 * answerError also stops word audio and plays a short error sound from a player shared by all
 * templates.
 */
package com.norvetra.activity.word;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class WBaseTemplate {

	protected View				layout;
	protected WordCard			mWordCard;
	protected WordCardListener	mWordCardListener;
	private ArrayList<Integer>	answerList	= new ArrayList<Integer>(2);
	/**
	 * Shared by all templates, so the next card's initValue releases the previous card's player.
	 */
	private static MediaPlayer	mediaPlayer;
	protected int[]				resID		= { R.drawable.word_correct_icon, R.drawable.word_error_icon };

	int							ERROR		= 0;

	int							TRUE		= 1;

	/**
	 * A message whose what equals TRUE (1) calls onAnswerCorrent. Any other value, including ERROR
	 * (0), calls onAnswerError. It runs on the looper of the thread that built the template.
	 */
	Handler						handler		= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													if (msg.what == TRUE) {
														mWordCardListener.onAnswerCorrent();
													}else {
														mWordCardListener.onAnswerError();
													}
												}
												
											};

	void initValue(WordCard mWordCard, WordCardListener mListener) {
		this.mWordCard = mWordCard;
		this.mWordCardListener = mListener;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// layout must already be set by the subclass constructor, because its context is used to
		// create the error-sound player.
		mediaPlayer = MediaPlayer.create(layout.getContext(), R.raw.word_error);
		clearAnswer();
	}

	void showAnswerView(int resID) {

	}

	void hideAnswerView() {

	}
	
	final void answerCorrect(){
		handler.sendEmptyMessageDelayed(TRUE, 700);
	}
	
	final void answerError(){
		final VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
		songPlayer.stop();
		mediaPlayer.start();
		handler.sendEmptyMessageDelayed(ERROR, 700);
	}

	void addAnswer(int value) {
		answerList.add(value);
	}

	View getContentView() {
		return layout;
	}

	/**
	 * Replaces rather than appends, so single-choice templates always hold exactly one index.
	 */
	void addAnswerSingle(int value) {
		answerList.clear();
		answerList.add(value);
	}

	ArrayList<Integer> getAnswerList() {
		return answerList;
	}

	void clearAnswer() {
		answerList.clear();
	}

}
