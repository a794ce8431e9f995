/*
 * Image view that plays a word's audio through the shared VoicePlayerManager when tapped, and
 * animates a two-frame voice icon while that audio plays. A tap with an empty URL does nothing. A
 * tap while this same URL is playing stops it. Any other tap stops whatever is playing and starts
 * this URL with this view's callback. The callback starts the animation on play and stops it on
 * stop or completion, and sends a broadcast each time so other components can react to the
 * temporary playback.
 */
package com.norvetra.activity.word;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.ihimee.chs.R;

public class WAudioPlayView extends ImageView implements View.OnClickListener {

	/**
	 * Frame resource ids for the animation; index 1 also becomes the still image once playback
	 * stops.
	 */
	protected int[] playAnim = new int[] { R.drawable.word_vioce_playing_yellow_f1, R.drawable.word_vioce_playing_yellow_f2 };
	private AnimationDrawable voiceAnimation;
	private String playUrl;

	public WAudioPlayView(Context context) {
		super(context);
		initAnim();
		setOnClickListener(this);
	}

	public WAudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim();
		setOnClickListener(this);
	}

	/**
	 * initAnim reads playAnim, so the animation is rebuilt here to pick up the new frames.
	 */
	public void setAnimDrawable(int resID1, int resID2) {
		playAnim = new int[] { resID1, resID2 };
		initAnim();
	}

	private void initAnim() {
		voiceAnimation = new AnimationDrawable();
		// Each frame shows for 300 ms, and setOneShot(false) makes the two frames loop until
		// stopVoiceAnimation is called.
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[0]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[1]), 300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, false);
	}

	private void startVoiceAnimation() {
		setFocusable(true);
		setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	private void stopVoiceAnimation() {
		voiceAnimation.stop();
		setImageResource(playAnim[1]);
	}

	final AudioPlayerCallback callback = new AudioPlayerCallback() {

		@Override
		public void onPlay() {
			super.onPlay();
			startVoiceAnimation();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		}

		@Override
		public void onStop() {
			super.onStop();
			stopVoiceAnimation();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

		@Override
		public void onComplete() {
			super.onComplete();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			stopVoiceAnimation();
		}

	};

	/**
	 * Any playback still running is stopped, so a newly bound card starts silent whatever was
	 * playing before.
	 */
	public void setAudioUrl(String playUrl) {
		this.playUrl = playUrl;
		final VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
		if (songPlayer.getPlayState()) {
			songPlayer.stop();
		}
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(playUrl)) {
			final VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
			// isPlayPath limits the stop-only branch to this view's own URL, so a tap on another
			// view switches audio instead of just stopping it.
			if (songPlayer.getPlayState() && songPlayer.isPlayPath(playUrl)) {
				songPlayer.stop();
			} else {
				songPlayer.stop();
				songPlayer.setPlayCallBack(callback);
				songPlayer.play(playUrl, callback);
			}
		}
	}
}
