/*
 * Shows a full-screen, non-cancelable dialog that runs a shared AudioRecord instance and reports
 * the finished recording to a listener. showRecordDialog clears the last result, stores the time
 * limit, shows the dialog and starts recording with audioRecordCallBack. The callback refreshes a
 * time label once per whole second and turns it into a red countdown near the limit. On success it
 * keeps the file path and passes the rounded seconds to IRecordListener. The record button stops
 * recording; completion, errors and permission errors close the dialog, and every close sends a
 * broadcast.
 */
package com.norvetra.homework;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.ihimee.chs.R;

public class WRecordAlertDialog implements View.OnClickListener {

    private ImageView recordBtn; // 开始按钮
    private TextView currentTime; // 当前录制的时间
    /**
     * Null until a recording succeeds; showRecordDialog clears it again, and the back-key handler
     * only closes the dialog while it is empty.
     */
    private String recordPath;
    /**
     * Used as the time limit for AudioRecord.start and compared against the whole-second count in
     * progress to get the seconds left.
     */
    private int maxTime = 0; // 最大可以录音的时间
    private Context mActivity;

    private Dialog mDialog;
    private Handler mHandler;

    private IRecordListener mIRecordListener; // 录音回调接口

    private AudioRecord audioRecord;

    /**
     * Receives the file path and the duration in whole seconds, rounded to the nearest second.
     */
    interface IRecordListener {
        void onRecordSuccess(String srcPath, int time);
    }

    public WRecordAlertDialog(Context activity, IRecordListener mListener) {
        mActivity = activity;
        mIRecordListener = mListener;
        // The dialog listeners built here read audioRecord only when they fire, so it can be
        // assigned after this call.
        initRecordDialog();
        audioRecord = AudioRecord.getInstance();
    }

    private void initRecordDialog() {

        // A transparent filler view with weight 1 and height 0 takes the free space above the
        // inflated function panel, which pushes the panel to the bottom of the full-screen dialog.
        LinearLayout parentLayout = new LinearLayout(mActivity);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        TextView tranView = new TextView(mActivity);
        tranView.setBackgroundResource(R.color.black_transparent);
        parentLayout.addView(tranView, mParams);

        View tempView = inflater.inflate(R.layout.mediawork_function_layout,
                null);
        parentLayout.addView(tempView);
        LinearLayout funLayout = (LinearLayout) tempView
                .findViewById(R.id.w_function_layout);

        LinearLayout recordLayout = (LinearLayout) inflater.inflate(
                R.layout.mediawork_function_record, null);
        recordLayout.findViewById(R.id.w_fun_record_btn)
                .setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        funLayout.addView(recordLayout, params);

        currentTime = (TextView) recordLayout.findViewById(R.id.w_fun_record_text);
        recordBtn = (ImageView) recordLayout.findViewById(R.id.w_fun_record_btn);
        recordBtn.setImageResource(R.drawable.record_stop_preview_icon_normal);
        mDialog = new Dialog(mActivity, R.style.myDialog2);
        // The dialog can be closed only from code, so the record button, the back-key handler or a
        // callback has to dismiss it.
        mDialog.setCanceledOnTouchOutside(false); // 禁用应用窗口之外的点击取消dialog的选择
        mDialog.setCancelable(false); // 禁用返回键取消dialog
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handles only the first back-key event of a press, so a held key does not stop
                // the recorder repeatedly.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // The recording is stopped and the dialog closed only while no result exists
                    // yet; once success has set recordPath, back does nothing here.
                    if (TextUtils.isEmpty(recordPath)) {
                        audioRecord.stop();
                        mDialog.dismiss();
                    }
                }
                return false;
            }
        });

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(parentLayout, params2);
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.recordShow);
        WindowManager.LayoutParams params3 = window.getAttributes();
        // Stretches the dialog window to the whole screen so the transparent filler covers
        // everything behind the panel.
        params3.width = WindowManager.LayoutParams.MATCH_PARENT;
        params3.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params3);
        mHandler = new Handler();
        initViewListener();
    }

    private void initViewListener() {
        // Sets the same listener that was already attached to this button while the layout was
        // being built.
        recordBtn.setOnClickListener(this);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal sends this broadcast, whether it follows success, an error or a
                // permission problem.
                mActivity.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));

            }
        });
    }

    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        private int DEF_VALUE = -1;
        // Starts at -1, which no whole-second value can match, so the first progress call after
        // start or success always updates the label.
        private int oldTime = DEF_VALUE;

        @Override
        public void start() {
            oldTime = DEF_VALUE;
        }

        @Override
        public void success(String filePath, int time) {
            oldTime = DEF_VALUE;
            // Rounds to the nearest second, for example 2600 ms becomes 3.
            int round = Math.round(time / 1000f);
            recordPath = filePath;
            currentTime.setTextColor(Color.parseColor("#FF7e7e7e"));
            currentTime.setText(formatRecordTime(round));
            if (mIRecordListener != null) {
                mIRecordListener.onRecordSuccess(filePath, round);
            }
        }

        @Override
        public void progress(int time) {
            // Integer division already drops the fraction, so 2600 becomes 2; the label therefore
            // changes once per full second.
            int round = Math.round(time / 1000);// 当前时间
            if (oldTime != round) {
                // For example, with maxTime 60 and round 52, tempTime is 8, so the label becomes
                // the red countdown text.
                int tempTime = maxTime - round;// 倒计时
                currentTime.setText(formatRecordTime(round));
                Helper.log("RecordTime:"+round+", "+tempTime);
                if (tempTime <= 10) { // 十秒提醒
                    currentTime.setText("还可以说"+tempTime+"秒");
                    currentTime.setTextColor(Color.RED);
                }
                oldTime = round;
            }
        }

        @Override
        public void error(String errorStr) {
            Helper.toast(mActivity, errorStr);
            mDialog.dismiss();
        }

        @Override
        public void micSize(int size) {
        }

        @Override
        public void onFinish() {
            mDialog.dismiss();

        }

        // Closes the recording dialog first, then shows a notice built from the permission
        // template, the app name and the record-permission text; its button does nothing extra.
        @Override
        public void permissionError() {
            mDialog.dismiss();
            String alert = String.format(
                    mActivity.getString(R.string.permission_tips),
                    mActivity.getString(skin.support.R.string.app_name),
                    mActivity.getString(R.string.permission_record));
            // 录音权限
            DialogUtil.showSimpleDialog(mActivity, alert, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    };


    @Override
    public void onClick(View v) {
        // Stopping the recorder is expected to end in success or onFinish, which update the label
        // or close the dialog.
        if (v.getId() == R.id.w_fun_record_btn) {
            audioRecord.stop();
        }
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls cannot start a second
     * recording.
     */
    public synchronized void showRecordDialog(int maxRecordTime) {
        if (mDialog != null && !mDialog.isShowing()) {
            recordPath = null;
            mDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            maxTime = maxRecordTime;
            mDialog.show();
            /** 开始录音 */
            audioRecord.start(audioRecordCallBack, maxTime);
        }
    }

    /** 根据录音时间转换为声音文件格式 */
    private String formatRecordTime(int recordTime) {
        // Splits seconds into minutes and seconds and pads each to two digits, for example 125
        // gives "02:05" and 9 gives "00:09".
        int minute = recordTime / 60;
        int second = recordTime % 60;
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
}
