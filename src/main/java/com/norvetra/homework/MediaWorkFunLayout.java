/*
 * A row of action buttons for media homework: record audio, pick an image and pick a video.
 * initView inflates the three buttons but adds none to the row, so configLayout must run before
 * any button appears; it picks which to show and in what order. Taps go to
 * IWFunctionLayoutListener. A record tap first asks the listener, and if it returns true a
 * recording dialog opens, capped at the stored maximum time, and its success result is passed back
 * to the listener.
 */
package com.norvetra.homework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ihimee.chs.R;

/**
 * 音视频作业的录音，图片，视频选择功能组件
 */
public class MediaWorkFunLayout extends RelativeLayout implements View.OnClickListener, WRecordAlertDialog.IRecordListener{
	private LinearLayout recordLayout;
	private LinearLayout funLayout;
	private LinearLayout imageLayout;
	private LinearLayout videoLayout;
	private IWFunctionLayoutListener listener;
	public MediaWorkFunLayout(Context context) {
		super(context);
		initView();
	}
	public MediaWorkFunLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.mediawork_function_layout, this);
		funLayout = (LinearLayout) findViewById(R.id.w_function_layout);
		// Inflated with no parent, so each root's XML layout params are dropped; configLayout
		// supplies its own.
		imageLayout = (LinearLayout) inflater.inflate(R.layout.mediawork_function_image, null);
		recordLayout = (LinearLayout) inflater.inflate(R.layout.mediawork_function_record, null);
		videoLayout = (LinearLayout) inflater.inflate(R.layout.mediawork_function_video, null);
		videoLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		imageLayout.setOnClickListener(this);
	}
	
	/**
	 * Used both to hide the record button when it is zero or less and as the dialog's time limit.
	 */
	private int recordMaxTime;
	public void configLayout(int recordMaxTime,boolean showRecord, boolean showImage, boolean showVideo){
		this.recordMaxTime = recordMaxTime;
		// Clearing first lets configLayout run again, since adding a view that already has a
		// parent throws.
		funLayout.removeAllViews();
		if (!showRecord && !showImage && !showVideo) {
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
			// Zero width with weight 1 shares the row equally among the children added.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			videoLayout.setVisibility(showVideo?VISIBLE:INVISIBLE);
			// Recording counts as shown only when the maximum time is positive.
			recordLayout.setVisibility((showRecord && recordMaxTime > 0)?VISIBLE:INVISIBLE);
			imageLayout.setVisibility(showImage?VISIBLE:INVISIBLE);
			// All three are added here, and hidden ones keep their slot; e.g. record with max 60,
			// no image, video on gives image (invisible), record, video.
			if (showRecord && recordMaxTime > 0) {
				if (showImage) {
					funLayout.addView(videoLayout, layoutParams);
					funLayout.addView(recordLayout, layoutParams);
					funLayout.addView(imageLayout, layoutParams);
				}else{
					funLayout.addView(imageLayout, layoutParams);
					funLayout.addView(recordLayout, layoutParams);
					funLayout.addView(videoLayout, layoutParams);
				}
			}else if (showImage) {
				// Record is off here; with video on, record is added invisibly first, giving
				// record, image, video; with video off only the image is added and fills the row.
				if (showVideo) {
					funLayout.addView(recordLayout, layoutParams);
				}
				funLayout.addView(imageLayout, layoutParams);
				if (showVideo) {
					funLayout.addView(videoLayout, layoutParams);
				}
			}else if (showVideo) {
				// Only video is shown, so it alone fills the row.
				funLayout.addView(videoLayout, layoutParams);
			}
		}
	}

	public void setFunLayoutListener(IWFunctionLayoutListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// v is one of the three button roots given this listener in initView, so its id selects
		// the action.
		switch (v.getId()) {
		case R.id.record_layout:
			if (listener != null) {
				// The listener's answer decides whether the recording dialog opens.
				boolean startFlag = listener.onClickRecord();
				if (startFlag) {
					startRecord();
				}
			}
			
			break;
		case R.id.image_layout:
			if(listener != null){
				
				listener.onClickImage();
			}
			break;
		case R.id.video_layout:
			if (listener != null) {
				listener.onClickVideo();
			}
			break;

		default:
			break;
		}
	}

	public void startRecord() {
		// A new dialog is made for each recording, with this view as its listener so the result
		// returns through onRecordSuccess.
		WRecordAlertDialog dialog = new WRecordAlertDialog(getContext(), this);
		dialog.showRecordDialog(recordMaxTime);
	}
	
	interface IWFunctionLayoutListener {
		public boolean onClickRecord();
		public void onClickImage();
		public void onClickVideo();
		public void onRecordSuccess(String path, int duration);
	}

	@Override
	public void onRecordSuccess(String path, int duration) {
		// With no listener set, the recorded path and duration are dropped.
		if (listener != null) {
			listener.onRecordSuccess(path, duration);
		}
	}
}
