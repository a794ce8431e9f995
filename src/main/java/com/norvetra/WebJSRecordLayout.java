/*
 * Drives a slide-up panel where one button records, stops recording, plays the take and stops
 * playback, alongside cancel, reset and send buttons. recordPath is the state key: while it is
 * empty, the button starts or stops the shared AudioRecord; once it is set, the button toggles
 * SongPlayer playback of that file. AudioRecord callbacks update the time label and, on success,
 * store the path and duration and reveal the reset/send bar. Send uploads the key, file and
 * duration through IhimeeClient, showing progress on the circle bar. On success it closes the
 * panel and passes the duration and response JSON to WebJSRecordListener. showRecordView must run
 * first to supply the upload URL and key.
 */
package com.norvetra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class WebJSRecordLayout extends LinearLayout implements View.OnClickListener {
    private CircleProgressBar circleProgressBar;
    private TextView recordAlertView;
    private ImageView recordBtn;
    private View bottomFunLayout;
    private Button sendRecordBtn, resetRecordBtn;
    /**
     * The limit in seconds is passed to AudioRecord.start and used for the last-ten-seconds
     * countdown in progress.
     */
    private int recordMaxTime = 60;
    private SongPlayer songPlayer;//播放器
    private String recordPath;//暂存录音路径
    private AudioRecord audioRecord;//录音器
    private String audioHttpURL;
    private String key;//上传录音的key
    private int recordDuration;//录音时长

    public WebJSRecordLayout(@NonNull Context context) {
        this(context,null);
    }

    public WebJSRecordLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_js_record_layout, this,true);

        bottomFunLayout = findViewById(R.id.web_js_function_layout);
        recordAlertView = (TextView) findViewById(R.id.web_js_alert_view);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.record_progress);
        recordBtn = (ImageView) findViewById(R.id.web_js_record_btn);

        findViewById(R.id.web_js_cancel).setOnClickListener(this);
        sendRecordBtn = (Button) findViewById(R.id.web_js_send);
        sendRecordBtn.setOnClickListener(this);
        resetRecordBtn = (Button) findViewById(R.id.web_js_reset);
        resetRecordBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);

        bottomFunLayout.setVisibility(INVISIBLE);
        audioRecord = AudioRecord.getInstance();
        initSongPlayer();
    }

    /**
     * Clearing recordPath makes the next record-button click start a new recording instead of
     * playing the old file.
     */
    public void setMacRecordTime(int mMaxTime) {
        this.recordMaxTime = mMaxTime;
        this.recordPath = null;
    }

    /**
     * 播放时，handle回调执行runnable
     */
    Handler mHandler = new Handler();
    /**
     * This count is in seconds and is shared by timeRunnable and the SongPlayer callbacks, which
     * reset it.
     */
    int currentPlayTime = 0;//播放时长计数

    /**
     * Ticks once per second during playback: it reschedules itself, shows the count, then
     * increments it. With recordDuration 3 it shows 00:00 through 00:03 on four ticks, and the
     * fifth tick finds 4 > 3, stops and resets the count.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentPlayTime > recordDuration) {
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            } else {
                mHandler.postDelayed(timeRunnable, 1000);
                recordAlertView.setText(formatRecordTime(currentPlayTime));
                currentPlayTime++;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_js_record_btn:
                // The order of these checks decides the mode. No file and not recording starts a
                // recording, and no file while recording stops it. With a file, the button stops
                // playback if it is playing and otherwise plays.
                if (TextUtils.isEmpty(recordPath) && !audioRecord.isRecording())
                    startRecord();
                else if (TextUtils.isEmpty(recordPath) && audioRecord.isRecording())
                    stopRecord();
                else if (songPlayer.getPlayerState()) {
                    recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                    songPlayer.stop();
                } else {
                    songPlayer.setAudioPath(recordPath);
                    songPlayer.play();
                    recordBtn.setImageResource(R.drawable.recprd_stop_icon_normal);
                    // The count is reset and the ticker posted immediately, so the label reads
                    // 00:00 as playback begins.
                    currentPlayTime = 0;
                    mHandler.post(timeRunnable);
                }
                break;
            case R.id.web_js_cancel:
                closeRecordFuncation();
                break;
            case R.id.web_js_reset:
                onClickResetRecord();
                break;
            case R.id.web_js_send:
                onClickSendRecord();
                break;
        }
    }

    /**
     * This may be null, and every caller checks it before use.
     */
    private WebJSRecordListener recordListener;

    public void setOnRecordListener(WebJSRecordListener listener) {
        this.recordListener = listener;
    }

    public void showRecordView(String serverURL, String userKey) {
        this.audioHttpURL = serverURL;
        this.key = userKey;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        this.setAnimation(animation);
        // Any previous take is stopped, its file deleted and the UI cleared before the panel
        // slides in.
        onClickResetRecord();
        this.setVisibility(VISIBLE);
        // Only whether the key is null is logged, not the key itself.
        Helper.log("showRecordView:" + serverURL + ", key:" + (userKey == null));
    }

    private void closeRecordView() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
        this.setAnimation(animation);
        this.setVisibility(GONE);
        // Background music paused by startRecord plays on once the panel closes.
        getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
    }

    /**
     * The recorder stops first, then reset deletes any finished file, the listener is told the
     * recording was cleared, and the panel closes. If the stopped recorder's success callback
     * arrives after the panel is GONE, that callback deletes the new file.
     */
    public void closeRecordFuncation() {
        if (audioRecord.isRecording())
            audioRecord.stop();
        onClickResetRecord();
        if (recordListener != null)
            recordListener.onRecordClear();
        closeRecordView();
    }

    /**
     * Stops a running recording or playback when the page is left; it starts nothing.
     */
    public void onPause() {
        if (TextUtils.isEmpty(recordPath) && audioRecord.isRecording())
            stopRecord();
        else if (songPlayer.getPlayerState()) {
            recordBtn.setImageResource(R.drawable.record_play_icon_normal);
            songPlayer.stop();
        }
    }

    /**
     * Returns the panel to its initial state. Playback stops, the saved file is deleted, the
     * duration is zeroed, the start icon and prompt are restored, and the reset/send bar is
     * hidden.
     */
    private void onClickResetRecord() {
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        if (!TextUtils.isEmpty(recordPath))
            FileManager.getInstance().deleteSingleFile(recordPath);
        circleProgressBar.setVisibility(GONE);

        recordPath = null;
        recordDuration = 0;
        recordAlertView.setText(R.string.jx_click_record);
        recordBtn.setImageResource(R.drawable.record_start_preview_icon_normal);

        bottomFunLayout.setVisibility(INVISIBLE);
    }

    private void onClickSendRecord() {
        // All three buttons are disabled so no second upload or new recording can begin.
        // sendRecordSuccess re-enables them from onFinish or from the missing-file path.
        resetRecordBtn.setEnabled(false);
        sendRecordBtn.setEnabled(false);
        recordBtn.setEnabled(false);
        if (songPlayer.getPlayerState())
            songPlayer.stop();
        circleProgressBar.setVisibility(VISIBLE);
        requestUploadAudio();
    }

    /**
     * Despite its name, this also runs after a failed upload, because onFinish calls it whatever
     * the outcome.
     */
    private void sendRecordSuccess() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        circleProgressBar.setVisibility(GONE);
    }

    /**
     * 录音接口回调
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        // Starting at -1 guarantees that the first progress tick, at second 0, differs from
        // oldTime and updates the label.
        private int DEF_VALUE = -1;
        private int oldTime = DEF_VALUE;

        @Override
        public void start() {
            oldTime = DEF_VALUE;
        }

        @Override
        public void success(String filePath, int time) {
            oldTime = DEF_VALUE;
            // A recording that finishes after the panel was hidden is discarded: its file is
            // deleted and recordPath stays empty.
            if (getVisibility() != VISIBLE) {
                recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
                FileManager.getInstance().deleteSingleFile(filePath);
                return;
            }
            // time is in milliseconds. Dividing by 1000f keeps the fraction for Math.round, so 2999
            // ms becomes 3 s, not 2.
            int round = Math.round(time / 1000f);
            recordPath = filePath;
            recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
            recordAlertView.setText(formatRecordTime(round));
            recordDuration = round;
            recordFinish();
        }

        @Override
        public void progress(int time) {
            // round holds whole elapsed seconds; for example, 2500 ms gives 2.
            int round = Math.round(time / 1000);
            if (oldTime != round) {
                // tempTime is the seconds left. With a limit of 60, at second 50 it is 10, and the
                // red countdown text replaces the mm:ss text just set above.
                int tempTime = recordMaxTime - round;
                recordAlertView.setText(formatRecordTime(round));
                Helper.log("RecordTime:" + round + ", " + tempTime);
                if (tempTime <= 10) {
                    recordAlertView.setText("还可以说" + tempTime + "秒");
                    recordAlertView.setTextColor(Color.RED);
                }
                // Remembering the last second limits label updates to once per second however
                // often progress fires.
                oldTime = round;
            }
        }

        @Override
        public void error(String errorStr) {
            Helper.toast(getContext(), errorStr);
            // Reset clears any partial state so the next click starts a fresh recording.
            onClickResetRecord();
        }

        @Override
        public void permissionError() {
            // The panel closes and a dialog names the app and the record permission; the dialog's
            // button listener does nothing extra.
            closeRecordView();
            String alert = String.format(getContext().getString(R.string.permission_tips),
                    getContext().getString(skin.support.R.string.app_name),
                    getContext().getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(getContext(), alert, new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void micSize(int size) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * SongPlayer数据回调(播放录音)
     */
    private void initSongPlayer() {
        songPlayer = SongPlayer.getInstance();
        // The callback is registered on the shared SongPlayer when this view is constructed.
        songPlayer.setPlayCallBack(new SongPlayCallBack() {
            @Override
            public void setProgress(int progress, int duration) {
                super.setProgress(progress, duration);
                // Converts position to a percentage; for example, 1500 of 3000 gives 50.
                float pro = ((float) progress / duration) * 100;
                circleProgressBar.setProgress((int) pro);
            }

            @Override
            public void onStop() {
                // onStop and onComplete both restore the total-duration label and the play icon
                // and stop the ticker.
                recordAlertView.setText(formatRecordTime(recordDuration));
                recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }

            @Override
            public void onComplete() {
                recordAlertView.setText(formatRecordTime(recordDuration));
                recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }
        });
    }

    private void startRecord() {
        recordBtn.setImageResource(R.drawable.record_stop_preview_icon_normal);
        // This broadcast pairs with the finish broadcast sent in closeRecordView.
        getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        audioRecord.start(audioRecordCallBack, recordMaxTime);
    }

    /**
     * The buttons are re-enabled here, but the file path and duration arrive later through the
     * success callback.
     */
    private void stopRecord() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        audioRecord.stop();
    }

    /**
     * Called after a recording is saved: it switches the button to the play icon and reveals the
     * reset/send bar.
     */
    private void recordFinish() {
        recordBtn.setImageResource(R.drawable.record_play_icon_normal);
        bottomFunLayout.setVisibility(VISIBLE);
    }

    private void requestUploadAudio() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", key);
        try {
            params.put("File", new File(recordPath));
            params.put("Duration", recordDuration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Helper.toast(getContext(), "录音文件无效");
            sendRecordSuccess();
            return;
        }
        IhimeeClient.post(getContext(), audioHttpURL, params, new RequestInterface() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                Helper.log("onProgress:" + percent);
                circleProgressBar.setProgress(percent);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                uploadAudioSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                // On failure only a toast is shown; the panel and file stay, and onFinish
                // re-enables the buttons so the user can retry.
                super.onFailure(errorResponse);
                Helper.toast(getContext(), errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendRecordSuccess();
            }
        });
    }

    /**
     * The panel is closed before the listener is notified. The duration is sent as whole seconds
     * in text form, and the response as the JSON's string form.
     */
    private void uploadAudioSuccess(JSONObject jsonObject) {
        closeRecordView();
        if (recordListener != null)
            recordListener.onRecordSuccess(String.valueOf(recordDuration), String.valueOf(jsonObject));
    }

    /**
     * Formats seconds as mm:ss with two-digit fields for times under an hour; for example, 75
     * gives 01:15 and 5 gives 00:05.
     */
    private String formatRecordTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        StringBuilder sbTime = new StringBuilder();
        if (minute == 0)
            sbTime.append("00");
        else if (minute < 10)
            sbTime.append("0").append(minute);
        else if (minute < 60)
            sbTime.append(minute);
        sbTime.append(":");
        if (second < 10)
            sbTime.append("0").append(second);
        else
            sbTime.append(second);
        return sbTime.toString();
    }

    /**
     * 录音数据回调
     */
    public interface WebJSRecordListener {
        void onRecordSuccess(String audioDuration, String serverInfo);

        void onRecordClear();
    }
}
