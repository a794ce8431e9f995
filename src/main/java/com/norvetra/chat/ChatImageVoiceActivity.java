/*
 * Lets the user pick one image, crop it square and record a voice clip up to a time limit, then
 * returns both paths and the duration in whole seconds to the caller; in preview mode it only
 * shows a given image and plays a given clip. The intent extras read in main choose the mode and
 * seed imagePath, recordPath and recordDuration, which the recording callback, the playback timer
 * and the send button all share. Choosing an image runs as a chain of results: picker, then
 * scaling into a temp file, then ClipActivity, whose result sets imagePath. Back and the clear
 * button finish with a cancelled result, after a confirm dialog once an image is chosen in record
 * mode.
 */
package com.norvetra.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatImageVoiceActivity extends BaseActivity {

    /**
     * Extra keys used both for the incoming intent read in main and for the result intent built by
     * the send button; FUN_TYPE selects one of the two mode values below.
     */
    public static final String AUDIO_PATH = "audio_path";
    public static final String IMAGE_PATH = "image_path";
    public static final String AUDIO_DURATION = "audio_duration";
    public static final String FUN_TYPE = "fun_type";
    public static final int FUN_TYPE_PREVIEW = 32;
    public static final int FUN_TYPE_RECORD = 33;
    /**
     * Static, so the mode is held at class level and shared by every instance; main overwrites it
     * from the intent, with record mode as the default.
     */
    private static int CURRENT_FUN_TYPE = FUN_TYPE_RECORD;
    /**
     * Request codes for startActivityForResult: the first pick, a later re-pick from tapping the
     * preview, and the crop step.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int PICTURE_CROP = 12;
    /**
     * Created in main, not onCreate; the playback timer and the player callbacks use it, so they
     * rely on main having run.
     */
    private Handler mHandler;
    private SongPlayer songPlayer;
    private AudioRecord audioRecord;
    private String recordPath;
    private String imagePath;
    /**
     * Whole seconds; this is the value put into the result and the total shown when playback
     * stops.
     */
    private int recordDuration = 0;
    /**
     * Fallback only; onCreate replaces it with the limit from getPerson() and startRecord passes
     * it to AudioRecord.start.
     */
    private int recordMaxTime = 60;
    private ImageView imagePreview;
    private ImageView recordBtn;
    private ImageView playAudioBtn;
    private Button clearRecordBtn;
    private Button resetRecordBtn;
    private Button sendRecordBtn;
    private TextView recordAlertView;
    private LinearLayout mRecordFunLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_voice);

        imagePreview = (ImageView) findViewById(R.id.iamge_voice_preview_view);
        recordBtn = (ImageView) findViewById(R.id.record_btn_view);
        playAudioBtn = (ImageView) findViewById(R.id.record_play_btn_view);
        mRecordFunLayout = (LinearLayout) findViewById(R.id.record_fun_view);
        clearRecordBtn = (Button) findViewById(R.id.clear_record_btn);
        resetRecordBtn = (Button) findViewById(R.id.reset_record_btn);
        sendRecordBtn = (Button) findViewById(R.id.send_record_btn);
        recordAlertView = (TextView) findViewById(R.id.record_alert_msg_view);

        // init
        mRecordFunLayout.setVisibility(View.GONE);

        initTopBar();
        initViewListener();
        initSongPlayer();

        audioRecord = AudioRecord.getInstance();
        recordMaxTime = getPerson().getRecordMaxTime();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.chat_image_voice_topbar);
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            title = getString(R.string.image_voice);
        }
        mTopBar.setTitle(title);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

        });
    }

    /**
     * 开始录音
     */
    private synchronized void startRecord() {
        // Clears any earlier clip first, so a failed or cut-short recording leaves no old path
        // that the send button would accept.
        recordPath = null;
        recordDuration = 0;

        mRecordFunLayout.setVisibility(View.GONE);
        // While recording, the record button is hidden and disabled and the play button takes its
        // place with the stop icon; pressing it reaches playRecord, which stops the recording
        // because recordPath is still empty.
        recordBtn.setVisibility(View.INVISIBLE);
        recordBtn.setEnabled(false);

        playAudioBtn.setVisibility(View.VISIBLE);
        playAudioBtn.setImageResource(R.drawable.audio_stop_btn);

        // 暂停其他音频文件
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        // onFinish sends the matching finish broadcast when recording ends.
        audioRecord.start(audioRecordCallBack, recordMaxTime);
    }

    /**
     * Callback for AudioRecord; times arrive in milliseconds and are shown as mm:ss through
     * formatRecordTime.
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {

        @Override
        public void start() {

        }

        @Override
        public void success(String in_FilePath, int Time) {
            // Time / 1000f keeps the fraction, so Math.round sees it: 2999 ms gives 3, not 2.
            int duration = Math.round(Time / 1000f);
            // Only success stores a path, so a recording becomes sendable only after this runs.
            recordPath = in_FilePath;
            recordDuration = duration;

            playAudioBtn.setImageResource(R.drawable.audio_play_btn);
            // Resets the text colour that progress turns red in the last seconds, then shows the
            // final length and reveals the clear, reset and send row.
            recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
            recordAlertView.setText(formatRecordTime(duration));
            mRecordFunLayout.setVisibility(View.VISIBLE);
            mRecordFunLayout.setEnabled(true);
        }

        @Override
        public void progress(int Time) {
            // When ten seconds or fewer remain, the elapsed time is replaced by a red countdown;
            // with a 60-second limit, 52 s elapsed gives tempTime 8 and the last_voice_time text
            // filled with 8.
            int duration = Math.round(Time / 1000);
            recordAlertView.setText(formatRecordTime(duration));
            int tempTime = recordMaxTime - duration;
            if (tempTime <= 10) {
                String timeStr = String.format(getString(R.string.last_voice_time), tempTime);
                recordAlertView.setText(timeStr);
                recordAlertView.setTextColor(Color.RED);
            }
        }

        @Override
        public void micSize(int size) {

        }

        @Override
        public void error(String errorStr) {
            Helper.toast(ChatImageVoiceActivity.this, errorStr);
            // recordDuration was zeroed by startRecord, so after a failure this shows 00:00 and
            // restores the record button for another try.
            recordAlertView.setText(formatRecordTime(recordDuration));
            mRecordFunLayout.setVisibility(View.GONE);
            playAudioBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            recordBtn.setEnabled(true);
        }

        @Override
        public void permissionError() {
            // Resets to the empty state, then shows a message built from the app name and the
            // record-permission label; the dialog's click listener is empty.
            deleteRecord();

            String alert = String.format(getString(R.string.permission_tips), getString(skin.support.R.string.app_name),
                    getString(R.string.permission_record));

            DialogUtil.showSimpleDialog(ChatImageVoiceActivity.this, alert, new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });
        }

        @Override
        public void onFinish() {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };

    /**
     * Returns the screen to its state before recording; this method only drops the path and
     * duration and does not touch the audio file.
     */
    private void deleteRecord() {
        recordPath = null;
        recordDuration = 0;
        recordAlertView.setText(R.string.jx_click_record);
        playAudioBtn.setVisibility(View.GONE);
        mRecordFunLayout.setVisibility(View.GONE);
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setEnabled(true);
    }

    private void initViewListener() {

        imagePreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A re-pick uses SELETE_PHOTO, so cancelling it keeps the current image instead of
                // closing the screen.
                seletePhoto(SELETE_PHOTO);
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecord();
            }
        });

        playAudioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback goes through a RECORD_AUDIO permission request; playRecord runs only
                // once the request is accepted.
                microphonePermission();
            }
        });

        clearRecordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear button behaves like back, including the confirm dialog and doing
                // nothing while a recording runs.
                onBackPressed();
            }
        });

        resetRecordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetRecordDialog();
            }
        });

        sendRecordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the voice clip is required here; the image path is passed along as it
                // stands.
                if (TextUtils.isEmpty(recordPath)) {
                    Helper.toast(ChatImageVoiceActivity.this, getString(R.string.lack_voice_file));
                } else {
                    Intent data = new Intent();
                    data.putExtra(IMAGE_PATH, imagePath);
                    data.putExtra(AUDIO_PATH, recordPath);
                    // Duration is in whole seconds, as stored by the success callback or taken
                    // from the incoming intent.
                    data.putExtra(AUDIO_DURATION, recordDuration);
                    setResult(Activity.RESULT_OK, data);
                    finish();

                }
            }
        });

    }

    @Override
    protected void main() {
        mHandler = new Handler();
        // init
        CURRENT_FUN_TYPE = getIntent().getIntExtra(FUN_TYPE, FUN_TYPE_RECORD);
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        recordPath = getIntent().getStringExtra(AUDIO_PATH);
        recordDuration = getIntent().getIntExtra(AUDIO_DURATION, 0);

        initRecordBtnState();

    }

    private void initRecordBtnState() {
        // The height is set to the display width so the preview is square, matching the square
        // crop mode.
        imagePreview.getLayoutParams().height = DeviceUtil.getDisplayWidth(this);

        // Preview mode turns off recording and tapping the image to re-pick. Record mode hides the
        // play button until a recording starts and opens the picker at once with the first-pick
        // code, so cancelling that first pick closes the screen. Any other mode value runs neither
        // branch.
        if (CURRENT_FUN_TYPE == FUN_TYPE_PREVIEW) {
            recordBtn.setVisibility(View.INVISIBLE);
            recordBtn.setEnabled(false);
            imagePreview.setEnabled(false);
            recordAlertView.setText(formatRecordTime(recordDuration));

            NorvetraImageLoader.getInstance().load(this, imagePath, imagePreview);
        } else if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD) {
            playAudioBtn.setVisibility(View.GONE);
            recordAlertView.setText(R.string.jx_click_record);
            imagePreview.setEnabled(true);

            // 选择图片
            seletePhoto(SELETE_PHOTO_FRIST);
        }
    }

    // 播放器初始化
    private void initSongPlayer() {
        // The stop and complete callbacks do the same reset: show the total length, switch to the
        // play icon, cancel the timer and zero its counter.
        songPlayer = SongPlayer.getInstance();
        songPlayer.setPlayCallBack(new SongPlayCallBack() {

            @Override
            public void onStop() {
                recordAlertView.setText(formatRecordTime(recordDuration));
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete() {
                recordAlertView.setText(formatRecordTime(recordDuration));
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }
        });
    }

    /**
     * Formats seconds as mm:ss with zero padding; for example 75 gives minute 1 and second 15, so
     * "01:15", and 5 gives "00:05".
     */
    private String formatRecordTime(int time) {
        int minute = time / 60;
        int second = time % 60;

        final StringBuilder formater = new StringBuilder();

        if (minute == 0) {
            formater.append("00");
        } else if (minute < 10) {
            formater.append("0").append(minute);
        } else if (minute < 60) {
            formater.append(minute);
        }
        formater.append(":");
        if (second < 10) {
            formater.append("0").append(second);
        } else {
            formater.append(second);
        }
        return formater.toString();
    }

    /**
     * Seconds shown by the playback timer; reset to 0 when playback starts, stops or completes.
     */
    int currentPlayTime = 0;
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Ticks once per second and posts the next tick before updating the text. It shows the
            // count and then increments it, so a 3-second clip shows 00:00 through 00:03, and the
            // fifth run, with the count at 4, ends the loop.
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

    private void resetRecordDialog() {
        // Confirming drops the recording and brings back the record button; cancelling changes
        // nothing.
        DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                deleteRecord();
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    private void backAlertDialog() {
        // Back does nothing while a recording runs. In record mode with an image already chosen it
        // asks before discarding; otherwise, including preview mode, it finishes as cancelled at
        // once.
        if (!audioRecord.isRecording()) {
            if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD && !TextUtils.isEmpty(imagePath)) {
                DialogUtil.showSureDialog(this, getString(R.string.jx_lose_dynamic), new DialogUtil.AlertDialogListener() {

                    @Override
                    public void onSureClick() {
                        clearResult();
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
            } else {
                clearResult();
            }
        }
    }

    // 选择图片
    private void seletePhoto(int requestCode) {
        // The picker is limited to one image, and seletePhotoFinish relies on that by reading only
        // the first entry.
        Intent intent = new Intent();
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("select_type", SelectType.IMAGE.value);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void seletePhotoFinish(int requestCode, int resultCode, Intent imageReturnIntent) {
        // A cancelled first pick closes the whole screen as cancelled; a cancelled re-pick matches
        // neither branch and keeps the current image.
        if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == RESULT_OK) {
            ArrayList<FileItem> images = imageReturnIntent.getParcelableArrayListExtra("select_images");
            String mImagePath = images.get(0).getPath();

            startPhotoZoom(mImagePath);
        }
    }

    /**
     * Scales the picked file into a new temp path and sends that copy, not the original, to
     * ClipActivity for a square crop; the local imagePath shadows the field, which changes only
     * when the crop result reaches photoZoomResult.
     */
    private void startPhotoZoom(String filePath) {
        // 保存截图路径
        String imagePath = Helper.getTempImagePath();

        //压缩图片
        ScalePhoto.scalePhoto(filePath, imagePath);

        Intent intent = new Intent(this, ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
        startActivityForResult(intent, PICTURE_CROP);
    }


    /**
     * save the cropping result
     */
    private void photoZoomResult(int resultCode, Intent picdata) {
        if (resultCode == RESULT_OK) {
            // Replaces the chosen image with the cropped file's path and reloads the preview from
            // it.
            imagePath = picdata.getStringExtra("resultImagePath");
            NorvetraImageLoader.getInstance().load(this, imagePath, imagePreview);
        }
    }

    private void clearResult() {
        // Every exit other than send ends here, so the caller receives RESULT_CANCELED with no
        // data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same guard and confirm dialog as the top bar and
        // the clear button.
        backAlertDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELETE_PHOTO_FRIST:
            case SELETE_PHOTO:
                seletePhotoFinish(requestCode, resultCode, data);
                break;
            case PICTURE_CROP:
                // Cancelling the crop closes the whole screen as cancelled only when no image has
                // been chosen yet; a cancelled re-pick keeps the current image.
                if (resultCode == RESULT_CANCELED) {
                    if (TextUtils.isEmpty(imagePath)) {
                        clearResult();
                    }
                } else {
                    photoZoomResult(resultCode, data);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and any recording still running, so neither continues after the screen is
        // destroyed.
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.stop();
        }
    }

    private void microphonePermission() {
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {

            @Override
            public void onPermissionAccept() {
                playRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 播放录制文件
     */
    private void playRecord() {
        // With no clip yet, the button acts as stop for a recording in progress; with a clip, it
        // toggles playback.
        if (TextUtils.isEmpty(recordPath)) {
            audioRecord.stop();
            playAudioBtn.setImageResource(R.drawable.audio_play_btn);
            mRecordFunLayout.setVisibility(View.VISIBLE);
            mRecordFunLayout.setEnabled(true);
        } else {
            if (songPlayer.getPlayerState()) {
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                songPlayer.stop();
            } else {
                songPlayer.setAudioPath(recordPath);
                songPlayer.play();
                playAudioBtn.setImageResource(R.drawable.audio_stop_btn);
                currentPlayTime = 0;
                // The counter starts at 0 and the timer is posted right away, so 00:00 appears as
                // soon as playback starts.
                mHandler.post(timeRunnable);
            }
        }
    }

}
