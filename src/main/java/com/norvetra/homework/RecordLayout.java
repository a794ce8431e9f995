/*
 * A compound view that records audio when tapped and shows the elapsed time, switching to a red
 * countdown near the limit. The constructor inflates the layout and wires the button. onClick
 * starts a recording on the shared AudioRecord when none is running, first asking the listener's
 * canStartRecord if a listener is set; otherwise it stops the recording. AudioRecord reports back
 * through audioRecordCallBack. That callback swaps the button image and alert text, updates the
 * time label, resets currentTime on finish, error or permission failure, and passes each
 * successful file and length to the listener.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.ihimee.chs.R;

/**
 * 录音控件
 */
public class RecordLayout extends LinearLayout implements View.OnClickListener {

	private ImageView recordView; // 录音按钮
	private TextView alertView;
	private TextView timeView;
	private String clearStr;

	private IRecordListener mIRecordListener;

	public RecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.w_record_layout, this);
		timeView = findViewById(com.zalnotra.R.id.time);
		recordView = findViewById(R.id.w_record_btn_view);
		alertView = findViewById(R.id.alert_view);
		recordView.setOnClickListener(this);
		// Starts the label at "00:00" before any recording exists.
		timeView.setText(formatRecordTime(0));

		// onClick, stopRecord and isRecording all act through this shared AudioRecord instance.
		audioRecord = AudioRecord.getInstance();
		clearStr = getResources().getString(R.string.clear_record);
	}

	public void setRecordListener(IRecordListener l) {
		mIRecordListener = l;
	}

	/**
	 * currentTime is cleared before starting, so a progress tick arriving late cannot block the
	 * next start. maxTime is the same limit progress uses to compute the remaining seconds.
	 */
	private void startRecord() {
		currentTime = 0;
		audioRecord.start(audioRecordCallBack, maxTime);
	}

	public void setClearButtonText(String text) {
		clearStr = text;
	}

	@Override
	public void onClick(View v) {

		// currentTime doubles as the idle/recording state. Zero means idle. Any progress value
		// means a tap should stop the recording instead.
		if (currentTime == 0) {
			if (mIRecordListener == null) {
				startRecord();
			} else {
				if (mIRecordListener.canStartRecord()) {
					startRecord();
				}
			}
		} else {
			audioRecord.stop();
		}
	}

	public final boolean isRecording() {
		return audioRecord.isRecording();
	}

	public final void stopRecord() {
		audioRecord.stop();
	}

	/**
	 * Example: 75 gives minute 1 and second 15, so the result is "01:15". 0 gives "00:00". A
	 * minute value of 60 or more adds no digits before the colon.
	 */
	private String formatRecordTime(int time) {
		int minute = time / 60;
		int second = time % 60;

		StringBuilder sbTime = new StringBuilder();
		if (minute == 0) {
			sbTime.append("00");
		} else if (minute < 10) {
			sbTime.append("0").append(minute);
		} else if (minute < 60) {
			sbTime.append(minute);
		}
		sbTime.append(":");
		if (second < 10) {
			sbTime.append("0").append(second);
		} else {
			sbTime.append(second);
		}
		return sbTime.toString();
	}

	interface IRecordListener {
		boolean canStartRecord();

		void onRecordSuccess(String audioFile, int audioLength);
	}

	private int currentTime = 0; // 毫秒
	private AudioRecord audioRecord;

	private int maxTime = 180;
	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
		@Override
		public void start() {

			recordView.setImageResource(R.drawable.audio_stop_btn);
			alertView.setText(clearStr);

		}

		@Override
		public void onFinish() {

			recordView.setImageResource(R.drawable.audio_record_start_btn);
			alertView.setText(getResources().getString(R.string.start_record));
			currentTime = 0;
		}

		@Override
		public void success(String desc, int time) {

			// The listener gets the file and length before the view resets its button and label.
			if (mIRecordListener != null) {
				mIRecordListener.onRecordSuccess(desc, time);
			}

			recordView.setImageResource(R.drawable.audio_record_start_btn);
			timeView.setTextColor(Color.parseColor("#FF535353"));
			timeView.setText(formatRecordTime(0));

		}

		@Override
		public void micSize(int level) {

		}

		@Override
		public void progress(int time) {
			currentTime = time;

			// Integer division drops the fraction, so 2500 becomes 2 whole seconds.
			int second = Math.round(time / 1000);

			timeView.setText(formatRecordTime(second));
			timeView.setTextColor(Color.parseColor("#FF535353"));

			// Example: with maxTime 180 and second 172, tempTime is 8. The label is then replaced
			// by the last_voice_time text formatted with 8 and turned red.
			int tempTime = (maxTime - second);
			if (tempTime <= 10) {
				String timeStr = String.format(getContext().getString(R.string.last_voice_time), tempTime);
				timeView.setText(timeStr);
				timeView.setTextColor(Color.RED);
			}
		}

		@Override
		public void error(String errorStr) {

			Helper.toast(timeView.getContext(), errorStr);

			currentTime = 0;
			timeView.setText(formatRecordTime(0));
			timeView.setTextColor(Color.parseColor("#FF535353"));
		}

		@Override
		public void permissionError() {
			currentTime = 0;
			timeView.setText(formatRecordTime(0));
			timeView.setTextColor(Color.parseColor("#FF535353"));
		}
	};

}
