/*
 * Renders an outgoing photo-with-voice message, mirroring the incoming version: the row is pushed
 * right and ordered status icon, spinner, photo, avatar, and the play button is left-aligned and
 * centred with a left margin. Clicks and playback or download events are handled the same way,
 * except that ending a download removes the spinner's space.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

public class ChatImageVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener {

	public ChatImageVoiceRightView(Context context) {
		super(context);
	}

	public ChatImageVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ImageView photoImg;
	private ImageView voiceBtn;
	private LinearLayout voiceLayout;
	
	int imageHeight = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	void initBelowLayout() {
		LinearLayout.LayoutParams tarams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The cast holds because the base initLayout added layout with LinearLayout.LayoutParams;
		// RIGHT gravity moves the row to the right edge.
		tarams.gravity = Gravity.RIGHT;
		
		// Must precede the addView calls, since voiceLayout is only created here.
		initVoiceLayout();
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(voiceLayout);
		layout.addView(avatar);
		
		int radius = Helper.dip2px(getContext(), 2);
		// The radius is set on the loader from getInstance before setDetailsInfo loads the photo
		// through loadCircularRadius.
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
		
	}
	private void initVoiceLayout(){
		// A null parent means the XML root's layout params are dropped and replaced by the ones
		// set below.
		voiceLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.chat_image_voice2, null);
		voiceLayout.setOrientation(LinearLayout.VERTICAL);
		voiceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setLayoutParams(params);
		voiceLayout.setPadding(0, 0, 0, 20);
		initPhotoImg();
		// initPhotoImg must run first because the button's size comes from imageHeight.
		initVoiceBtn();
	}
	
	private void initPhotoImg(){
		LinearLayout mLayout = (LinearLayout) voiceLayout.findViewById(R.id.image_voice_layout);
		mLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		
		// About three eighths of the screen width: a 1100 px screen gives a 412 px square.
		imageHeight = (int) (getResources().getDisplayMetrics().widthPixels / 2.6666667f);
		photoImg = (ImageView) voiceLayout.findViewById(R.id.image_voice_preview_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageHeight, imageHeight);
		photoImg.setScaleType(ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setLayoutParams(params);
	}
	
	private void initVoiceBtn(){
		int mWidth = imageHeight/5;
		voiceBtn = (ImageView) voiceLayout.findViewById(R.id.record_play_btn_view);
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
		params.gravity = Gravity.LEFT;
		// With a 412 px photo the button is 82 px and the margin 206 - 41 = 165 px, centring it
		// across the photo.
		params.leftMargin = imageHeight/2-mWidth/2;
		// Half the button's height as a negative margin (-41 px here) pulls it up by that amount.
		params.topMargin = -(mWidth / 2);
		voiceBtn.setLayoutParams(params);
	}

	@Override
	void setDetailsInfo(int position,final ChatItem item,final ChatCallBack chatCallBack) {
		//没有缩略图时使用原图路径
		if(TextUtils.isEmpty( item.getSmallImage())){
			// Storing the path in the item makes later binds see a non-empty thumbnail.
			item.setSmallImage(item.getPath());
		}
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(), item.getSmallImage(), photoImg);
		voiceLayout.setOnLongClickListener(new View.OnLongClickListener(){
			  
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Consuming the long press keeps the click listener from firing on release.
				return true;
			}
		});
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceRightView.this,position,item);
			}
		});
		//点击声音图片 图片
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceRightView.this,position,item);
			}
		});
	}
	@Override
	public void playAnimation() {
		voiceBtn.setImageResource(R.drawable.audio_stop_btn);
	}
	@Override
	public void stopAnimation() {
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
	}
	@Override
	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}
	@Override
	public void stopDownload() {
		// GONE frees the spinner's space, so the row may shift when a download ends.
		progressBar.setVisibility(View.GONE);
	}
}
