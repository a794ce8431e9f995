/*
 * Offers a record button that opens a voice recording dialog and passes the dialog's results to a
 * record listener. A tap on the button goes only to the permission listener, which decides when to
 * call startRecord. startRecord then announces the start, shows the dialog limited to maxTime and
 * sizes its content to this view's height.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.util.view.RecordAlertDialog;
import com.norvetra.util.view.RecordListener;
import com.ihimee.chs.R;

public class Recordcontainer extends LinearLayout implements View.OnClickListener {

	private RecordAlertDialog mRecordAlertDialog;

	private ImageView recordView;

	/**
	 * The limit passed to the dialog when recording starts; it is 60 unless the constructor or
	 * setMaxTime sets it.
	 */
	private int maxTime = 60;

	private IRecordListener recordListener;

	public interface IPermissionListener{
		 void onStartRecord();
	}
	private IPermissionListener permissionListener;

	public Recordcontainer(Context context) {
		super(context);
		initView();
	}

	public Recordcontainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public Recordcontainer(Context context,IRecordListener mIRecordListener,
			int recordMaxTime) {
		super(context);
		initView();
		this.maxTime = recordMaxTime;
		this.recordListener = mIRecordListener; 
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_record_layout,
				this);
		recordView = (ImageView) findViewById(R.id.record_view);
		recordView.setOnClickListener(this);
		initAlertView();
	}

	/**
	 * The dialog is created once per view. Its send and clear callbacks read recordListener when
	 * they are called, so the listener may be set after construction.
	 */
	private void initAlertView() {
		mRecordAlertDialog = new RecordAlertDialog(getContext(),
				new RecordListener() {

					@Override
					public void onSendClick(String voicePath, int time) {
						if (recordListener != null)
							recordListener.onVoiceSuccess(voicePath, time);
					}

					@Override
					public void onClearClick() {
						if (recordListener != null)
							recordListener.onVoiceClear();
					}
				});
	}

	public void startRecord() {
		if (recordListener != null)
			recordListener.onVoiceStart();
		mRecordAlertDialog.showRecordDialog(maxTime);
		// Uses this view's current height, which is 0 before the view has been laid out.
		mRecordAlertDialog.setContentHeight(getHeight());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_view) {
			// setPermissionListener must be called before the button can be tapped.
			permissionListener.onStartRecord();
		}
	}

	public interface IRecordListener {
		/**
		 * 发送录音
		 * @param voicePath
		 * @param time
		 */
		public void onVoiceSuccess(String voicePath, int time);

		/**
		 * 录音错误处理
		 * @param message
		 */
		public void onVoiceError(String message);

		/**
		 * 清空录音
		 */
		public void onVoiceClear();

		/**
		 * 开始录音
		 */
		public void onVoiceStart();

	}

	public void setMaxTime(int maxTime){
		this.maxTime =maxTime;
	}
	
	public void setRecordListener(IRecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public void setPermissionListener(IPermissionListener listener){
		this.permissionListener = listener;
	}
}
