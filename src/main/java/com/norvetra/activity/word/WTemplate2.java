/*
 * Text-choice card: shows a word, plays its audio when the word is tapped, and fills four text
 * views with the first four options. Tapping an option stores its index 0–3 as the single answer
 * and checks it against the card's first answer value. It then moves the state mark onto that
 * option by copying its layout params, and triggers the delayed correct or error result. Once
 * answered, option taps are ignored until initValue or hideAnswerView resets the answered flag.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

public class WTemplate2 extends WBaseTemplate implements View.OnClickListener {

	private TextView		wordView;
	private TextView		answerView1;
	private TextView		answerView2;
	private TextView		answerView3;
	private TextView		answerView4;
	private ImageView		stateView;

	private WAudioPlayView	playView;

	/**
	 * True from the moment a choice is judged until the next initValue or hideAnswerView.
	 */
	private boolean	mAnswered;

	WTemplate2( View cardView) {
		layout = cardView;
		wordView = (TextView) layout.findViewById(R.id.word_content);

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

		wordView.setOnClickListener(this);
		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);

		playView.setAudioUrl(wordCard.getAudioUrl());

		wordView.setText(wordCard.getContent());

		// Indices 0–3 of the option list fill the four text views, so the list needs at least four
		// entries.
		answerView1.setText(wordCard.getOptionList().get(0));
		answerView2.setText(wordCard.getOptionList().get(1));
		answerView3.setText(wordCard.getOptionList().get(2));
		answerView4.setText(wordCard.getOptionList().get(3));
	}

	@Override
	public void showAnswerView(int resId) {
		// Index 0, and any value not 1–3, keeps the first option's params for the mark.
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
			// Only word taps get past this check after answering, and they only replay audio.
			if (mAnswered && v.getId() != R.id.word_content) {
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
			case R.id.word_content:
				playView.onClick(playView);
				return;
			}

			mAnswered = true;
			// Just the first answer value counts. For example, answer value 1 and a tap on
			// word_text_view2 (index 1) is judged correct.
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
