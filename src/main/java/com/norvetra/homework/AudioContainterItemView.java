/*
 * A list item view for one audio clip, showing its duration text, a voice icon that animates while
 * playing, a download spinner and a delete button. setValue stores the item's index and its time
 * text, and the delete button reports that stored index to the listener set through
 * setOnClickDelListener, so setValue must run before a delete tap names the right item. The four
 * IPlayListener callbacks switch the frame animation and the progress bar on and off.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class AudioContainterItemView extends RelativeLayout implements ChatPlayManager.IPlayListener {
	private TextView timeView;
	private ImageView voiceView;
	private ImageView deleteBtn;
	private ProgressBar progressBar;
	private int position;
	private AnimationDrawable voiceAnimation;
	private AudioViewOnClickListener listener;

	public AudioContainterItemView(Context context) {
		super(context);
		inflateLayout(context);
	}

	public AudioContainterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context)
				.inflate(R.layout.w_audio_container_item, this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar5);
		// Starts hidden; it is shown only from startDownload until stopDownload.
		progressBar.setVisibility(View.INVISIBLE);
		voiceView = (ImageView) findViewById(com.zalnotra.R.id.icon);
		deleteBtn = (ImageView) findViewById(R.id.del_btn);
		timeView = (TextView) findViewById(com.zalnotra.R.id.time);
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered listener a delete tap does nothing.
				if (listener != null) {
					listener.onClickDel(position);
				}
			}
		});
		initAnimation();
	}
	/**
	 * 初始化帧动画
	 */
	private void initAnimation() {
		// Three frames at 300 ms each make a 900 ms cycle.
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f1), 300);
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f2), 300);
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f3), 300);
		// Not one-shot, so the frames loop until stopAnimation stops them.
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);
	}

	public void setOnClickDelListener(AudioViewOnClickListener listener) {
		this.listener = listener;
	}

	public void setDeleteBtnEnabled(boolean enabled) {
		deleteBtn.setEnabled(enabled);
		// INVISIBLE rather than GONE keeps the button's space, so the rest of the row does not
		// shift, and disabling also blocks clicks.
		deleteBtn.setVisibility(enabled ? VISIBLE : INVISIBLE);
	}

	public void setValue(int position, String timeStr) {
		this.position = position;
		timeView.setText(timeStr);
	}

	@Override
	public void playAnimation() {
		Helper.log("playAudio playAnimation:" + position);
		// The animation drawable replaces the icon's image each time playback starts.
		voiceView.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	@Override
	public void stopAnimation() {
		Helper.log("playAudio stopAnimation:" + position);
		voiceAnimation.stop();
		// After stopping, the icon shows the third frame as a still image, so the idle icon
		// matches the animation's last frame.
		voiceView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
	}

	@Override
	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopDownload() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	public interface AudioViewOnClickListener {
		public void onClickDel(int position);
	}
}
