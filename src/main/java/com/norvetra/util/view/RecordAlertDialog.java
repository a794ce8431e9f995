/*
 * Shows a full-screen dialog that records a voice clip, lets the user play it back, and then hands
 * the clip to a RecordListener or discards it. showRecordDialog resets the state, prepares the
 * player and starts recording; the recorder's callback updates the elapsed-time text and, on
 * success, stores the file path and rounded duration. Until that path is set, the record button
 * and the back key stop recording and reveal the clear and send buttons. Afterwards the record
 * button toggles playback, with timeRunnable ticking the shown time once a second on mHandler.
 * Dismissal removes pending ticks, stops the player and detaches its callback.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.ihimee.chs.R;

public class RecordAlertDialog implements View.OnClickListener {
	private Context mActivity;
	private LinearLayout mChildLayout;
	private Dialog mDialog;
	private LinearLayout mRecordFunLayout;
	private RecordListener mListener;
	private TextView currentTime;
	private ImageView recordBtn;
	private Button clearRecordBtn;
	private Button sendRecordBtn;
	private AudioRecord audioRecord;
	/**
	 * Null until the recorder reports success; whether it is empty decides if the record button
	 * stops recording or toggles playback.
	 */
	private String recordPath;
	/**
	 * Length of the finished clip in whole seconds, as rounded in success; also the upper bound
	 * for timeRunnable's count.
	 */
	private int recordDuration = 0;
	/**
	 * Recording limit in seconds, passed to the recorder and used by progress to count down the
	 * remaining time.
	 */
	private int maxTime;
	private SongPlayer songPlayer;
	private Handler mHandler;

	public RecordAlertDialog(Context activity, RecordListener mListener) {
		this.mActivity = activity;
		this.mListener = mListener;
		initRecordDialog();
		audioRecord = AudioRecord.getInstance();
	}

	private void initRecordDialog() {
		mChildLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.comment_alert_dialog_layout, null);
		mRecordFunLayout = (LinearLayout) mChildLayout
				.findViewById(R.id.record_fun_view);
		mRecordFunLayout.setVisibility(View.INVISIBLE);// 设置此项不显示，但能继续占位
		currentTime = (TextView) mChildLayout
				.findViewById(R.id.record_alert_view);
		recordBtn = (ImageView) mChildLayout.findViewById(R.id.record_fun_btn);
		clearRecordBtn = (Button) mChildLayout
				.findViewById(R.id.clear_record_btn);
		sendRecordBtn = (Button) mChildLayout
				.findViewById(R.id.send_record_btn);
		mDialog = new Dialog(mActivity, R.style.myDialog2);
		mDialog.setCanceledOnTouchOutside(true);
		// setCancelable(false) keeps the back key from closing the dialog; the key listener below
		// turns a back press into stopping an unfinished recording instead.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A repeat count of 0 reacts only to the first event of a held key, and returning
				// false leaves the event unconsumed.
				if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
					if(TextUtils.isEmpty(recordPath)){
						audioRecord.stop();
						recordBtn.setImageResource(R.drawable.audio_play_btn);
						mRecordFunLayout.setVisibility(View.VISIBLE);
						mRecordFunLayout.setEnabled(true);
					}
				}
				return false;
			}
		});
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.setContentView(mChildLayout, mParams);
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.recordShow);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);

		initViewListener();
		mHandler = new Handler();
	}

	private void initViewListener() {
		recordBtn.setOnClickListener(this);
		clearRecordBtn.setOnClickListener(this);
		sendRecordBtn.setOnClickListener(this);
		// Runs on every dismissal, including those from the clear and send buttons and from
		// recorder errors. Clearing the play callback keeps later player events from updating this
		// dialog's views.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mHandler.removeCallbacks(timeRunnable);
				songPlayer.stop();
				songPlayer.setPlayCallBack(null);
				mActivity.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.clear_record_btn:
			// Each button does nothing without a listener. Clear dismisses first, so the dismiss
			// listener stops playback, then cancels the recording before notifying.
			if (null != mListener) {
				mDialog.dismiss();
				audioRecord.cancel();
				mListener.onClearClick();
			}
			break;
		case R.id.send_record_btn:
			if (null != mListener) {
				mDialog.dismiss();
				// Send stops rather than cancels the recorder, then passes the stored path and the
				// rounded duration in seconds.
				audioRecord.stop();
				mListener.onSendClick(recordPath, recordDuration);
			}
			break;
		case R.id.record_fun_btn:
			if (null != mListener) {
				// No path yet means recording is still running: stop it, switch to the play icon
				// and reveal the clear and send buttons.
				if(TextUtils.isEmpty(recordPath)){
					audioRecord.stop();
					recordBtn.setImageResource(R.drawable.audio_play_btn);
					mRecordFunLayout.setVisibility(View.VISIBLE);
					mRecordFunLayout.setEnabled(true);
					return;
				}
				// With a clip, the button toggles playback; a stop is finished by the player's
				// onStop callback, which restores the icon and time text.
				if(songPlayer.getPlayerState()){
					songPlayer.stop();
				}else{
					songPlayer.setAudioPath(recordPath);
					songPlayer.play();
					recordBtn.setImageResource(R.drawable.audio_stop_btn);
					// The counter is reset before the first tick so the shown playback time starts
					// at 00:00.
					currentPlayTime = 0;
					mHandler.post(timeRunnable);
				}
			}
			break;
		}
	}

	public void setContentHeight(int childHeight) {
		RelativeLayout recordContentLayout = (RelativeLayout) mChildLayout
				.findViewById(R.id.record_content_layout);
		ViewGroup.LayoutParams mParams = recordContentLayout.getLayoutParams();
		// Changes the existing params object in place; setLayoutParams is not called.
		mParams.height = childHeight;
	}

	/**
	 * Returns without effect if the dialog is already showing. initSongPlayer must run before the
	 * record button or a dismiss uses songPlayer, and recording starts only after the dialog is
	 * shown.
	 */
	public synchronized void showRecordDialog(int maxTime) {
		if (null == mDialog || mDialog.isShowing()) {
			return;
		}
		recordPath = null;
		recordDuration = 0;
		initSongPlayer();
		recordBtn.setImageResource(R.drawable.audio_stop_btn);
		mRecordFunLayout.setVisibility(View.INVISIBLE);
		mRecordFunLayout.setEnabled(false);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.maxTime = maxTime;
		mDialog.show();
		audioRecord.start(audioRecordCallBack, maxTime);
	}
	/**
	 * Seconds of playback already shown; shared between onClick, timeRunnable and the player
	 * callbacks, each of which resets it to 0.
	 */
	int currentPlayTime = 0;
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every second while the count is at most recordDuration; with a
			// duration of 3 it shows 00:00 through 00:03, then at 4 stops and resets.
			if(currentPlayTime>recordDuration){
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}else{
				mHandler.postDelayed(timeRunnable, 1000);
				currentTime.setText(formatRecordTime(currentPlayTime));
				currentPlayTime++;
			}
		}
	};
	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
		// oldTime holds the last whole second shown so progress rewrites the text once per second;
		// -1 matches no real second, so the first progress call always updates.
		private int DEF_VALUE = -1;
		private int oldTime = DEF_VALUE;

		@Override
		public void start() {
			oldTime = DEF_VALUE;
		}

		@Override
		public void success(String filePath, int time) {
			oldTime = DEF_VALUE;
			// time is in milliseconds; dividing by 1000f keeps the fraction, so Math.round sees it:
			// 2999 gives 3, not 2.
			int round = Math.round(time / 1000f);
			RecordAlertDialog.this.recordPath = filePath;
			RecordAlertDialog.this.recordDuration = round;
			// 此处说明录音成功
			recordBtn.setImageResource(R.drawable.audio_play_btn);
			// Resets the color that progress may have turned red during the last ten seconds.
			currentTime.setTextColor(Color.parseColor("#FF7e7e7e"));
			currentTime.setText(formatRecordTime(round));
			mRecordFunLayout.setVisibility(View.VISIBLE);
			mRecordFunLayout.setEnabled(true);
		}

		@Override
		public void micSize(int size) {

		}

		@Override
		public void progress(int time) {
			// Integer division already truncates before Math.round, so 2999 ms gives 2.
			int round = Math.round(time / 1000);
			if (oldTime != round) {
				// Remaining seconds: with maxTime 60 and 52 elapsed it is 8, so the elapsed time
				// is replaced by a red countdown message.
				int tempTime = maxTime-round;
				currentTime.setText(formatRecordTime(round));
				Helper.log("RecordTime:" + round + ", " + (tempTime));
				if (tempTime <= 10) {
					currentTime.setText("还可以说" + (tempTime) + "秒");
					currentTime.setTextColor(Color.RED);
				}
				oldTime = round;
			}
		}

		@Override
		public void error(String errorStr) {
			Helper.toast(mActivity, errorStr);
			// The recorder's error text is shown as a toast; dismissing also runs the cleanup in
			// the dismiss listener.
			mDialog.dismiss();
		}

		@Override
		public void permissionError() {
			mDialog.dismiss();
			// Fills the permission_tips format with the app name and the record-permission name,
			// shown after the recording dialog is closed.
			String alert = String
					.format(mActivity.getString(R.string.permission_tips), mActivity.getString(skin.support.R.string.app_name),mActivity.getString(R.string.permission_record));
			DialogUtil.showSimpleDialog(mActivity, alert,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}

					});
		}

		@Override
		public void onFinish() {
			
		}

	};
	
	/**
	 * Formats seconds as mm:ss: 75 gives 01:15 and 0 gives 00:00. At 60 minutes or more no minute
	 * digits are appended, so 3600 gives :00.
	 */
	private String formatRecordTime(int time){
		int minute = time/60;
		int second = time%60;
		StringBuilder sbTime = new StringBuilder();
		if(minute==0){
			sbTime.append("00");
		}else if(minute<10){
			sbTime.append("0").append(minute);
		}else if(minute<60){
			sbTime.append(minute);
		}
		sbTime.append(":");
		if(second<10){
			sbTime.append("0").append(second);
		}else{
			sbTime.append(second);
		}
		return sbTime.toString();
	}
	
	/**
	 * Called on each show, replacing any earlier callback. onStop and onComplete both restore the
	 * full duration text and the play icon and cancel pending ticks.
	 */
	private void initSongPlayer(){
		songPlayer = SongPlayer.getInstance();
		songPlayer.setPlayCallBack(new SongPlayCallBack() {
			
			@Override
			public void onStop() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}
			
			@Override
			public void onPause() {
				
			}
			
			@Override
			public void onComplete() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}
		});
	}
}
