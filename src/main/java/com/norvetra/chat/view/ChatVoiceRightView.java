/*
 * Renders an outgoing voice message as a bubble whose width grows with the clip duration, with the
 * duration text, a progress bar and a failure icon beside it. It implements
 * ChatPlayManager.IPlayListener, so the playback manager can start and stop a three-frame speaker
 * animation and show or hide the progress bar during a download. setDetailsInfo sets the text,
 * width and send state for each item. The listener methods later change those same views, so a
 * rebind resets what they showed.
 */
package com.norvetra.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

@SuppressLint("ViewConstructor")
public class ChatVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener {
	private FrameLayout voiceLayout;
	private ImageView voiceImg;
	/**
	 * One AnimationDrawable per view, built once in initBelowLayout and placed in voiceImg only
	 * while playing.
	 */
	private AnimationDrawable voiceAnimation;
	private TextView durationTxt;

	public ChatVoiceRightView(Context context) {
		super(context);
	}

	public ChatVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initVoiceLayout();
		initDuration();

		// Right gravity on the inherited layout's params pushes the whole row to the right edge.
		// The cast requires those params to be LinearLayout params.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.gravity = Gravity.RIGHT;

		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(durationTxt);
		layout.addView(voiceLayout);
		layout.addView(avatar);

		initAnimation();
	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.gravity = Gravity.CENTER_VERTICAL;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		params.rightMargin = pad;
		durationTxt.setLayoutParams(params);
	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatto_bg);
		voiceLayout.setLayoutParams(params);
		initVoiceImg();
	}

	private void initVoiceImg() {
		int mWidth = Helper.dip2px(getContext(), 20);
		int mHeight = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				mWidth, mHeight);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// The last animation frame doubles as the idle icon, so the bubble looks the same before
		// playback and after stopAnimation.
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
		voiceLayout.addView(voiceImg, params);
	}

	private final void initAnimation() {
		voiceAnimation = new AnimationDrawable();

		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f1),
				300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f2),
				300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f3),
				300);
		// Each frame lasts 300 ms and the animation loops, so one cycle of the three frames takes
		// 900 ms and repeats until stop is called.
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		durationTxt.setText(String.format("%d\"", item.getDuration()));
		setLayoutLength(item.getDuration());
		// Both indicators are hidden first so a recycled row never keeps the state of the item it
		// showed before. Only PROGRESS or FAIL turns one back on.
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);
		int type = item.getSendType();
		if (type == ChatState.PROGRESS.value) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (type == ChatState.FAIL.value) {
			stateImg.setVisibility(View.VISIBLE);
		}

		voiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVoiceRightView.this, position, item);
			}
		});
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
	}

	private void setLayoutLength(final int duration) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
		// A zero duration gets fresh wrap-content params, so the bubble shrinks to fit its icon.
		// Any other value takes its width from VoiceUtil, based on the inherited width field.
		if (duration == 0) {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = VoiceUtil.getItemWidth(width, duration);
		}
		voiceLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 播放动画
	 */
	@Override
	public void playAnimation() {
		voiceImg.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	/**
	 * 停止动画
	 */
	@Override
	public void stopAnimation() {
		voiceAnimation.stop();
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
	}

	/**
	 * 开始下载
	 */
	@Override
	public void startDownload() {
		progressBar.setVisibility(VISIBLE);
	}

	/**
	 * 停止下载
	 */
	@Override
	public void stopDownload() {
		// Uses INVISIBLE, which still reserves the bar's space, unlike the GONE set at bind time.
		progressBar.setVisibility(INVISIBLE);
	}
}
