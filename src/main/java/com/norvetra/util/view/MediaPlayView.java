/*
 * A voice-message bubble that shows a duration label and a play icon, sets its width from the
 * duration, and toggles playback of one path through the shared VoicePlayerManager. Callbacks from
 * the player drive the UI: a spinner while downloading, a looping three-frame animation while
 * playing, and the last frame as the idle image. Start and finish are also broadcast as intents.
 * setInfo reattaches the callback when its path is already playing, so the animation resumes and
 * later callbacks still reach this view. setMaxWidth should run before setInfo, because setInfo
 * reads the width bounds.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.view.VoiceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.ihimee.chs.R;

public class MediaPlayView extends LinearLayout{

	protected ImageView playView;
	protected TextView durationView;
	private ProgressBar progressBar;
	private int maxWidth;
	private int minWidth;
	private int width;
	protected int[] playAnim;
	private AnimationDrawable voiceAnimation;
	private String playUrl;

	public MediaPlayView(Context context) {
		super(context);
		initView();
	}

	public MediaPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		width = getResources().getDisplayMetrics().widthPixels;
		LayoutInflater.from(getContext()).inflate(R.layout.media_playing_anim_layout, this);
		playView = (ImageView)findViewById(R.id.media_anim_view);
		durationView = (TextView)findViewById(R.id.media_duration_view);
		progressBar = (ProgressBar)findViewById(R.id.progressBar6);
		progressBar.setVisibility(View.GONE);
		playAnim = getPlayAnimImage();
		// Frame index 2 doubles as the idle image, here and in stopVoiceAnimation and
		// setPlayAnimImage.
		playView.setImageResource(playAnim[2]);
		setDurationViewColor(Color.WHITE);
        initAnim();
        initListener();
	}

	private void initAnim(){
		// Builds a looping animation of the three frames at 300 ms each. It is rebuilt whenever
		// the frames change.
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[0]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[1]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[2]), 300);
        voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, false);
	}

	private void startDownloadAnimtion(){
		progressBar.setVisibility(VISIBLE);
	}

	private void stopDownloadAnimtion(){
		progressBar.setVisibility(GONE);
	}

	private void startVoiceAnimation() {
		playView.setFocusable(true);
		playView.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	private void stopVoiceAnimation() {
		voiceAnimation.stop();
		playView.setImageResource(playAnim[2]);
	}

	/**
	 * Called from initView during construction, so an override runs before any subclass field
	 * initializers.
	 */
	public int[] getPlayAnimImage(){
		return new int[]{R.drawable.media_voice_playing_white_f1, R.drawable.media_voice_playing_white_f2, R.drawable.media_voice_playing_white_f3};
	}

	/**
	 * Only a non-null array of exactly three resources is accepted; anything else is ignored. The
	 * idle image is set regardless of current playback.
	 */
	public void setPlayAnimImage(int[] animImage){
		if (animImage != null && animImage.length == 3){
			playAnim = animImage;
			playView.setImageResource(playAnim[2]);
			initAnim();
		}
	}

	/**
	 * Tints both the text and the download spinner. The progress drawable is used first, with a
	 * fallback to the indeterminate drawable.
	 */
	public void setDurationViewColor(int color){
		durationView.setTextColor(color);
		Drawable mDrawable = progressBar.getProgressDrawable();
		if (mDrawable == null){
			mDrawable = progressBar.getIndeterminateDrawable();
		}
		if (mDrawable != null)
			mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The minimum width comes first in the arguments, despite the method name.
	 */
	public void setMaxWidth(int minWidth, int maxWidth){
		this.maxWidth = maxWidth;
		this.minWidth = minWidth;
	}

	public void setInfo(final String duration, final String voicePath){
		setLayoutLength(duration);
		// Appends a double-quote character, so "12" is shown as 12".
		durationView.setText(duration + "\"");
		playUrl = voicePath;
        VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
        // Animation and callback attach only when the manager is playing and the playing path
        // equals this view's path.
        if(songPlayer.getPlayState() && songPlayer.isPlayPath(playUrl)){
            startVoiceAnimation();
            songPlayer.setPlayCallBack(callback);
        } else {
            stopVoiceAnimation();
        }
	}

	private void setLayoutLength(String mDuration){
		// Any failure leaves the current width unchanged: a non-numeric duration, layout params
		// that are missing or not LinearLayout params, and so on.
		try{
			int duration = Integer.valueOf(mDuration);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
			layoutParams.width = VoiceUtil.getItemWidth(minWidth, maxWidth, duration);
			setLayoutParams(layoutParams);
		} catch (Exception e){

		}
	}

	private void initListener(){
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
                // Tapping while this path is playing stops it. Otherwise whatever is playing is
                // stopped before this path starts.
                if(songPlayer.getPlayState() && songPlayer.isPlayPath(playUrl)){
                    songPlayer.stop();
                } else {
                    songPlayer.stop();
                    songPlayer.setPlayCallBack(callback);
                    songPlayer.play(playUrl,callback);
                }
			}
		});
	}

    /**
     * This view's single callback is given to the manager both through setPlayCallBack and through
     * play.
     */
    final AudioPlayerCallback callback = new AudioPlayerCallback() {

        public void onStop() {
            super.onStop();
			stopVoiceAnimation();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }

        public void onPlay() {
            super.onPlay();
            startVoiceAnimation();
			// The spinner is also hidden when playback starts, covering the case where no
			// download-success callback arrives first.
			stopDownloadAnimtion();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        }

        public void onComplete() {
            super.onComplete();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            stopVoiceAnimation();
        }

		public void onDownloadStart(){
			super.onDownloadStart();
			startDownloadAnimtion();
		}

		 public void onDownloadError(){
			 super.onDownloadError();
			 stopDownloadAnimtion();
			 // A download failure hides the spinner and shows a fixed English toast.
			 Helper.toast(getContext(), "Download Audio Failed");
		 }

		public void onDownloadSuccess(){
			super.onDownloadSuccess();
			stopDownloadAnimtion();
		}

    };

}
