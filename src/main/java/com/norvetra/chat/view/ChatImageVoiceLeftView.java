/*
 * Renders an incoming message made of a square photo with a voice play button laid over it. The
 * inflated layout is sized from the screen width, photo and button clicks go to the callback, and
 * as an IPlayListener it swaps the button image while audio plays and shows the row's spinner
 * during a download.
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

public class ChatImageVoiceLeftView extends ChatItemView implements ChatPlayManager.IPlayListener {

	public ChatImageVoiceLeftView(Context context) {
		super(context);
	}

	public ChatImageVoiceLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ImageView photoImg;
	private ImageView voiceBtn;
	private LinearLayout voiceLayout;
	
	int imageHeight = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	void initBelowLayout() {
		// Must run before the addView calls, since voiceLayout is null until it is inflated.
		initVoiceLayout();
		layout.addView(avatar);
		layout.addView(voiceLayout);
		layout.addView(progressBar);
		layout.addView(stateImg);
		
		int radius = Helper.dip2px(getContext(), 2);
		// Sets the corner radius on the loader from getInstance, ahead of the loadCircularRadius
		// call in setDetailsInfo.
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
	}
	private void initVoiceLayout(){
		// Inflated with a null parent, so the root's XML layout params are not applied; the params
		// set below take their place.
		voiceLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.chat_image_voice2, null);
		voiceLayout.setOrientation(LinearLayout.VERTICAL);
		voiceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setLayoutParams(params);
		voiceLayout.setPadding(0, 0, 0, 20);
		
		initPhotoImg();
		// Order matters: initVoiceBtn sizes the button from imageHeight, which initPhotoImg sets.
		initVoiceBtn();
	}
	
	private void initPhotoImg(){
		LinearLayout mLayout = (LinearLayout) voiceLayout.findViewById(R.id.image_voice_layout);
		mLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		
		// Dividing by 2.6666667 gives about three eighths of the screen width, e.g. a 1100 px wide
		// screen gives a 412 px square photo.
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
		params.gravity = Gravity.RIGHT;
		// Centres the right-gravity button across the photo: with a 412 px photo the button is 82
		// px and the margin 206 - 41 = 165 px.
		params.rightMargin =imageHeight / 2-mWidth/2;
		// A negative margin of half the button (-41 px in that example) pulls it up by half its
		// own height.
		params.topMargin = -(mWidth / 2);
		voiceBtn.setLayoutParams(params);
	}

	@Override
	void setDetailsInfo(int position,final ChatItem item,final ChatCallBack chatCallBack) {
		//没有缩略图时使用原图路径
		if(TextUtils.isEmpty(item.getSmallImage())){
			// Writing the path back into the item means later binds of the same item find a
			// non-empty thumbnail.
			item.setSmallImage(item.getPath());
		}
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(), item.getSmallImage(), photoImg);
		voiceLayout.setOnLongClickListener(new View.OnLongClickListener(){			  
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so the click listener below does not
				// fire on release.
				return true;
			}
		});
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceLeftView.this,position,item);
				
			}
		});
		//点击声音图片 图片
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceLeftView.this,position,item);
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
		// INVISIBLE keeps the spinner's space, so the photo does not shift when a download ends.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
