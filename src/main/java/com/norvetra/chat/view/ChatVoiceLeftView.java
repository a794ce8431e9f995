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
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 *  接收语音消息左边控件
 */
@SuppressLint("ViewConstructor")
public class ChatVoiceLeftView extends ChatItemView implements ChatPlayManager.IPlayListener {
	private FrameLayout voiceLayout;
	private ImageView voiceImg;
	private ImageView unReadView;
	/**
	 * Built once in initAnimation and shared by playAnimation and stopAnimation.
	 */
	private AnimationDrawable voiceAnimation;
	private TextView durationTxt;

	public ChatVoiceLeftView(Context context) {
		super(context);
	}

	public ChatVoiceLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override void initBelowLayout() {
		initVoiceLayout();
		initDuration();

		// The unread dot is a pad x pad square, vertically centred, one pad to the right of the
		// duration text.
		unReadView = new ImageView(getContext());
		unReadView.setImageResource(R.drawable.new_bg);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pad, pad);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(pad, 0, 0, 0);

		// The add order is the left-to-right order: avatar, bubble, duration, unread dot, progress
		// bar.
		layout.addView(avatar);
		layout.addView(voiceLayout);
		layout.addView(durationTxt);
		layout.addView(unReadView, params);
		layout.addView(progressBar);

		// This must run before playAnimation or stopAnimation, since both dereference
		// voiceAnimation.
		initAnimation();
	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatfrom_bg);
		voiceLayout.setLayoutParams(params);
		initVoiceImg();
	}

	private void initVoiceImg() {
		int mWidth = Helper.dip2px(getContext(), 20);
		int mHeight = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight,
				Gravity.CENTER_VERTICAL);
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		voiceLayout.addView(voiceImg, params);
	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = pad;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		durationTxt.setLayoutParams(params);
	}

	private final void initAnimation() {
		// 语音播放动画
		voiceAnimation = new AnimationDrawable();
		// Three frames at 300 ms each loop every 900 ms until stopAnimation.
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1),
				300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2),
				300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3),
				300);
		voiceAnimation.setOneShot(false);
		// The second argument restarts the animation from its first frame.
		voiceAnimation.setVisible(true, true);
	}

	@Override void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		// A duration of 15 is shown as 15".
		durationTxt.setText(String.format("%d\"", item.getDuration()));
		setLayoutLength(item.getDuration());

		// Both branches set visibility, so the dot always reflects the item just bound.
		if (item.isUnRead()) {
			unReadView.setVisibility(View.VISIBLE);
		} else {
			unReadView.setVisibility(View.GONE);
		}

		voiceLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The dot is hidden at once on tap. item.isUnRead() is not changed here.
				unReadView.setVisibility(View.GONE);
				chatCallBack.onClickView(ChatVoiceLeftView.this, position, item);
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

	/**
	 * A zero duration gets fresh wrap-content params, which drops any width set for an earlier
	 * item. Otherwise the width comes from VoiceUtil.getItemWidth(width, duration).
	 */
	private void setLayoutLength(final int duration) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
		if (duration == 0) {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = VoiceUtil.getItemWidth(width, duration);
		}
		voiceLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 隐藏未读图片
	 */
	@Override
	public void hideUnRead() {
		unReadView.setVisibility(GONE);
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
		// Stopping puts back the static last frame, so the icon never freezes on a middle frame.
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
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
		// INVISIBLE keeps the progress bar's space, so the row does not shift when the download
		// ends.
		progressBar.setVisibility(INVISIBLE);
	}
}
