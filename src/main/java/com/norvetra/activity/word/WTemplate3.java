/*
 * Listening card with no visible word. Tapping the background behind the play icon plays the
 * card's audio, and the icon uses white animation frames. Four text views show the first four
 * options. Tapping one records its index as the single answer and checks it against the card's
 * first answer value. The state mark is then placed over the chosen option, and the delayed
 * correct or error result follows. After answering, only the background tap still works, until
 * initValue or hideAnswerView resets the flag.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

public class WTemplate3 extends WBaseTemplate implements View.OnClickListener {

	private TextView		answerView1;
	private TextView		answerView2;
	private TextView		answerView3;
	private TextView		answerView4;
	private ImageView		stateView;

	private WAudioPlayView	playView;
	/**
	 * Tap target behind the play icon; clicks on it are forwarded to playView rather than handled
	 * by the icon alone.
	 */
	private ImageView playViewBg;

	/**
	 * Blocks option taps once a choice has been judged; reset on each initValue and
	 * hideAnswerView.
	 */
	private boolean	mAnswered;

	WTemplate3( View cardView) {
		layout = cardView;
		
		playViewBg = (ImageView) layout.findViewById(R.id.word_audio_view_bg);

		answerView1 = (TextView) layout.findViewById(R.id.word_text_view1);
		answerView2 = (TextView) layout.findViewById(R.id.word_text_view2);
		answerView3 = (TextView) layout.findViewById(R.id.word_text_view3);
		answerView4 = (TextView) layout.findViewById(R.id.word_text_view4);

		playView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);

		stateView = (ImageView) layout.findViewById(R.id.word_state_view);
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void initValue(WordCard wordCard, WordCardListener mListener) {
		super.initValue(wordCard, mListener);
		mAnswered = false;

		layout.setVisibility(View.VISIBLE);

		playViewBg.setOnClickListener(this);
		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);

		// The white frames are set before the URL on every initValue, so the icon keeps the white
		// style whenever this view is rebound.
		playView.setAnimDrawable(R.drawable.word_vioce_playing_white_f1, R.drawable.word_vioce_playing_white_f2);
		playView.setAudioUrl(wordCard.getAudioUrl());

		answerView1.setText(wordCard.getOptionList().get(0));
		answerView2.setText(wordCard.getOptionList().get(1));
		answerView3.setText(wordCard.getOptionList().get(2));
		answerView4.setText(wordCard.getOptionList().get(3));
	}

	@Override
	public void showAnswerView(int resId) {
		// Value 0 and anything outside 1–3 keep the first option's params, putting the mark over
		// option 1.
		ViewGroup.LayoutParams params = answerView1.getLayoutParams();
		if (getAnswerList().get(0) == 1) {
			params = answerView2.getLayoutParams();
		} else if (getAnswerList().get(0) == 2) {
			params = answerView3.getLayoutParams();
		} else if (getAnswerList().get(0) == 3) {
			params = answerView4.getLayoutParams();
		}
		stateView.setLayoutParams(params);
		stateView.setImageResource(resId);

		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAnswerView() {
		clearAnswer();
		mAnswered = false;
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mWordCardListener != null) {
			// The audio background is the only tap allowed after answering.
			if (mAnswered && v.getId() != R.id.word_audio_view_bg) {
				return;
			}
			switch (v.getId()) {
			case R.id.word_text_view1:
				addAnswerSingle(0);
				break;
			case R.id.word_text_view2:
				addAnswerSingle(1);
				break;
			case R.id.word_text_view3:
				addAnswerSingle(2);
				break;
			case R.id.word_text_view4:
				addAnswerSingle(3);
				break;
			case R.id.word_audio_view_bg:
				playView.onClick(playView);
				return;
			}

			mAnswered = true;
			// Compares only the first answer value. For example, answer value 3 and a tap on
			// word_text_view4 (index 3) shows the correct mark.
			if (mWordCard.getAnswerValue().get(0) == getAnswerList().get(0)) {
				showAnswerView(resID[0]);
				answerCorrect();
			} else {
				showAnswerView(resID[1]);
				answerError();
			}
		}
	}
}
