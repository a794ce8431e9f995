/*
 * Shows a voice clip as a horizontal bar holding duration text and a speaker icon, with a width
 * that grows with the clip length, and plays the clip when tapped. Playback goes through the
 * shared VoicePlayerManager. While this clip plays, the view's callback animates the icon and
 * broadcasts start and finish intents. setInfo binds a clip to the view and restores the playing
 * animation if the manager is already playing that path, so a rebound view matches the player's
 * state.
 */
package com.norvetra.util.audiopaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.view.VoiceUtil;
import com.ihimee.chs.R;

public class CommentPlayView extends LinearLayout {

	private TextView durationView;
    private ImageView playView;
    private AnimationDrawable voiceAnimation;
    /**
     * Screen width in pixels, the base from which VoiceUtil computes the bar width.
     */
    private int width;
    
    /**
     * Three frames of the playing icon; the last one also serves as the idle image.
     */
    protected int[] playAnim = {R.drawable.voice_small_playing_f1, R.drawable.voice_small_playing_f2, R.drawable.voice_small_playing_f3};
    
    private String playUrl;
    
	public CommentPlayView(Context context) {
		super(context);
		initView();
	}
	
	public CommentPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Upper limit on the computed bar width; 0 means no limit.
	 */
	private int maxWidth = 0;
	
	private void initView(){
		width = getResources().getDisplayMetrics().widthPixels;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		initDuration();
		initPlayView();
		initAnim();
		initListener();
	}
	
	private void initDuration(){
		durationView = new TextView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 3, 0);
		durationView.setPadding(0, 0, 0, 0);
		durationView.setGravity(Gravity.CENTER);
		durationView.setTextColor(Color.WHITE);
		durationView.setTextSize(14);
		// Keeps the duration text at most two ems wide.
		durationView.setMaxEms(2);
		addView(durationView, params);
	}
	
    private void initPlayView() {
    	playView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playView.setImageResource(playAnim[2]);
        addView(playView, params);
    }
	
    private void initAnim() {
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[0]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[1]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[2]), 300);
		// Each frame lasts 300 ms, looping until stopVoiceAnimation().
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, false);
	}
    
    private void startVoiceAnimation(){
    	playView.setFocusable(true);
    	playView.setImageDrawable(voiceAnimation);
	    //播放动画
		voiceAnimation.start();
    }
    
    private void stopVoiceAnimation(){
    	voiceAnimation.stop();
    	playView.setImageResource(playAnim[2]);
    }
    
    public void setMaxWidth(int maxWidth){
    	this.maxWidth = maxWidth;
    }
    
    /**
     * Each view owns one callback and registers it with the shared manager before playing, or when
     * setInfo finds its clip already playing.
     */
    final AudioPlayerCallback callback = new AudioPlayerCallback(){

		@Override
		public void onPlay() {
			super.onPlay();
			startVoiceAnimation();
			// Announces the start of voice playback to any receiver registered for this action;
			// onStop and onComplete send the matching finish action.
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
    
    public void setInfo(String duration,String voicePath){
    	setLayoutLength(duration);
		// The duration is shown followed by a double-quote mark, so 12 is displayed as 12".
		durationView.setText(duration+"\"");
    	playUrl = voicePath;
    	VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
		// When the manager is already playing this path, the animation resumes and the callback is
		// registered again, so this view receives the stop or completion event.
		if (songPlayer.getPlayState() && songPlayer.isPlayPath(playUrl)) {
            startVoiceAnimation();
            songPlayer.setPlayCallBack(callback);
        } else {
            stopVoiceAnimation();
        }
    }
    
    /**
     * duration must parse as an integer. A non-numeric string, or missing layout params, throws
     * inside the try and leaves the width unchanged.
     */
    private void setLayoutLength(String mDuration){
		try{
			int duration = Integer.valueOf(mDuration);
			LayoutParams layoutParams = (LayoutParams) getLayoutParams();
			int tempWidth = VoiceUtil.getItemWidthDynamic(width, duration);
			// For example, with maxWidth 300 and a computed width of 420 the bar is 300; with
			// maxWidth 0 the computed width is used as is.
			if(maxWidth != 0 && tempWidth > maxWidth){
				layoutParams.width = maxWidth;
			}else{
				layoutParams.width = tempWidth;
			}
			setLayoutParams(layoutParams);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    private void initListener(){
    	setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
				// Tapping the clip that is playing stops it. Tapping any other clip first stops
				// whatever is playing, then starts this path with this view's callback.
				if (songPlayer.getPlayState() && songPlayer.isPlayPath(playUrl)) {
					songPlayer.stop();
		        } else{
		        	songPlayer.stop();
		        	songPlayer.setPlayCallBack(callback);
        			songPlayer.play(playUrl,callback);
		        }
			}
		});
    }
}
