/*
 * Spelling card: the card content holds one or two "_" blanks, and six text views show option
 * fragments. Each option tap highlights that option, records its index, and fills the next blank
 * in the word, colouring the inserted text. When the number of choices reaches the number of
 * answer values, the choices are compared in order. Option backgrounds are then reset and option
 * taps disabled. One or two state marks appear over the chosen options, and the delayed correct or
 * error result follows. hideAnswerView clears the choices, which re-enables taps, and restores the
 * raw content.
 */
package com.norvetra.activity.word;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

public class WTemplate4 extends WBaseTemplate implements View.OnClickListener {

	/**
	 * Rebuilt from plain text on every fill, so it only ever carries the highlights for the
	 * current choices.
	 */
	private SpannableStringBuilder	wordBuilder	= new SpannableStringBuilder();
	private ForegroundColorSpan		redSpan;
	private ForegroundColorSpan		redSpan2;
	/**
	 * Start and end of the first inserted option in the displayed text, kept so the second fill
	 * can reapply that highlight.
	 */
	int								firstStartPos;
	int								firstEndPos;
	private TextView				wordView;
	private TextView				answerView1;
	private TextView				answerView2;
	private TextView				answerView3;
	private TextView				answerView4;
	private TextView				answerView5;
	private TextView				answerView6;
	private ImageView				stateView1;
	private ImageView				stateView2;

	private WAudioPlayView			playView;

	WTemplate4( View cardView) {
		layout = cardView;

		wordView = (TextView) layout.findViewById(R.id.word_content);

		answerView1 = (TextView) layout.findViewById(R.id.word_text_view1);
		answerView2 = (TextView) layout.findViewById(R.id.word_text_view2);
		answerView3 = (TextView) layout.findViewById(R.id.word_text_view3);
		answerView4 = (TextView) layout.findViewById(R.id.word_text_view4);
		answerView5 = (TextView) layout.findViewById(R.id.word_text_view5);
		answerView6 = (TextView) layout.findViewById(R.id.word_text_view6);

		playView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);

		stateView1 = (ImageView) layout.findViewById(R.id.word_state_view1);
		stateView1.setVisibility(View.GONE);

		stateView2 = (ImageView) layout.findViewById(R.id.word_state_view2);
		stateView2.setVisibility(View.GONE);

		redSpan = new ForegroundColorSpan(layout.getResources().getColor(R.color.word_selected_color));
		redSpan2 = new ForegroundColorSpan(layout.getResources().getColor(R.color.word_selected_color));
	}

	@Override
	public void initValue(WordCard wordCard, WordCardListener mListener) {
		super.initValue(wordCard, mListener);

		layout.setVisibility(View.VISIBLE);
		wordView.setOnClickListener(this);

		// Re-enables option taps that a previous judgement may have turned off.
		setAnswerlistener(true);

		playView.setAudioUrl(wordCard.getAudioUrl());

		wordView.setText(mWordCard.getContent());

		resetAnswerBg();

		answerView1.setText(wordCard.getOptionList().get(0));
		answerView2.setText(wordCard.getOptionList().get(1));
		answerView3.setText(wordCard.getOptionList().get(2));
		answerView4.setText(wordCard.getOptionList().get(3));
		answerView5.setText(wordCard.getOptionList().get(4));
		answerView6.setText(wordCard.getOptionList().get(5));

	}

	/**
	 * Passing false detaches the listener from all six options so no more answers can be added;
	 * passing true restores it.
	 */
	private void setAnswerlistener(boolean enable) {
		answerView1.setOnClickListener(enable ? this : null);
		answerView2.setOnClickListener(enable ? this : null);
		answerView3.setOnClickListener(enable ? this : null);
		answerView4.setOnClickListener(enable ? this : null);
		answerView5.setOnClickListener(enable ? this : null);
		answerView6.setOnClickListener(enable ? this : null);
	}

	@Override
	public void showAnswerView(int resId) {
		// The second mark is shown only when two choices were recorded.
		int value1 = getAnswerList().get(0);
		setStateViewParam(stateView1, value1, resId);
		if (getAnswerList().size() == 2) {
			int value2 = getAnswerList().get(1);
			setStateViewParam(stateView2, value2, resId);
		}
	}

	private void setStateViewParam(ImageView stateView, int value, int resId) {
		// Defaults to the first option's params, so value 0, and any value outside 1–5, marks the
		// first option.
		ViewGroup.LayoutParams params = answerView1.getLayoutParams();
		if (value == 1) {
			params = answerView2.getLayoutParams();
		} else if (value == 2) {
			params = answerView3.getLayoutParams();
		} else if (value == 3) {
			params = answerView4.getLayoutParams();
		} else if (value == 4) {
			params = answerView5.getLayoutParams();
		} else if (value == 5) {
			params = answerView6.getLayoutParams();
		}
		stateView.setLayoutParams(params);
		stateView.setImageResource(resId);
		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAnswerView() {
		clearAnswer();
		stateView1.setVisibility(View.GONE);
		stateView2.setVisibility(View.GONE);
		// Restores the unfilled content, dropping the inserted options and their highlights.
		wordView.setText(mWordCard.getContent());
	}

	@Override
	void clearAnswer() {
		super.clearAnswer();
		setAnswerlistener(true);
	}

	private void resetAnswerBg() {
		 answerView1.setBackgroundResource(R.drawable.word_card_item_bg2);
		 answerView2.setBackgroundResource(R.drawable.word_card_item_bg2);
		 answerView3.setBackgroundResource(R.drawable.word_card_item_bg2);
		 answerView4.setBackgroundResource(R.drawable.word_card_item_bg2);
		 answerView5.setBackgroundResource(R.drawable.word_card_item_bg2);
		 answerView6.setBackgroundResource(R.drawable.word_card_item_bg2);
	}

	@Override
	public void onClick(View v) {
		if (mWordCardListener != null) {
			switch (v.getId()) {
			case R.id.word_text_view1:
				setAnswersOnClick(v, 0);
				break;
			case R.id.word_text_view2:
				setAnswersOnClick(v, 1);
				break;
			case R.id.word_text_view3:
				setAnswersOnClick(v, 2);
				break;
			case R.id.word_text_view4:
				setAnswersOnClick(v, 3);
				break;
			case R.id.word_text_view5:
				setAnswersOnClick(v, 4);
				break;
			case R.id.word_text_view6:
				setAnswersOnClick(v, 5);
				break;
			case R.id.word_content:
				playView.onClick(playView);
				break;
			}
		}
	}

	private void setAnswersOnClick(View v, int position) {
		// Judging happens once the choices are at least as many as the answer values. Otherwise
		// the tap counts as a new choice.
		if (v.getId() == R.id.word_content || getAnswerList().size() >= mWordCard.getAnswerValue().size()) {
			boolean result = true;
			// Compares position by position. For example, answer values [2, 4] and taps on options
			// 3 then 5 give [2, 4], so the result is true.
			for (int i = 0; i < mWordCard.getAnswerValue().size(); i++) {
				if (mWordCard.getAnswerValue().get(i) != getAnswerList().get(i)) {
					result = false;
					break;
				}
			}
			
			resetAnswerBg();
			
			// Disabling before the result is shown stops further taps during the 700 ms delay.
			setAnswerlistener(false);
			if (result) {
				showAnswerView(resID[0]);
				answerCorrect();
			} else {
				showAnswerView(resID[1]);
				answerError();
			}

		} else {
			// The chosen option is shown as selected by painting its background with the highlight
			// colour.
			v.setBackgroundResource(R.color.word_selected_color);
			addAnswer(position);
			String opt = mWordCard.getOptionList().get(position);
			if (getAnswerList().size() == 1) {
				String tempWord = mWordCard.getContent();
				// For content c_t and option a, firstStartPos is 1 and firstEndPos is 2. The text
				// becomes cat with a highlighted.
				firstStartPos = tempWord.indexOf("_");
				firstEndPos = firstStartPos + opt.length();
				tempWord = tempWord.replaceFirst("_", opt);
				wordBuilder.clear();
				wordBuilder.append(tempWord);
				wordBuilder.setSpan(redSpan, firstStartPos, firstEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordView.setText(wordBuilder);
				// A one-blank card is judged right after its first choice. The recursive call
				// takes the judging branch because the sizes now match.
				if (getAnswerList().size() == mWordCard.getAnswerValue().size()) {
					setAnswersOnClick(v, position);
				}
			} else if (getAnswerList().size() == 2) {
				// Starts from the already-filled text so the first insertion stays. For example,
				// bo_k with option o gives startNum 2 and book, with both o's highlighted.
				String tempWord = wordView.getText().toString();
				int startNum = tempWord.indexOf("_");
				tempWord = tempWord.replaceFirst("_", opt);
				wordBuilder.clear();
				wordBuilder.append(tempWord);
				wordBuilder.setSpan(redSpan, firstStartPos, firstEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordBuilder.setSpan(redSpan2, startNum, startNum + opt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordView.setText(wordBuilder);
				// With two choices recorded, this recursive call judges a two-blank card.
				setAnswersOnClick(v, position);
			}
		}
	}
}
