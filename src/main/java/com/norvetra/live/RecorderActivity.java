/*
 * Runs a camera live stream: it checks a LiveInfo extra, shows a web page for the room, asks for
 * device permissions and then starts pushing camera video to the LiveInfo push URL. The activity
 * is its own push listener. onPushEvent collects SDK events into a capped text log, shows tips,
 * and stops the stream on certain negative event codes. A stopped stream can be restarted from the
 * retry button. The front/back camera choice is kept in SharedPreferences: it is read when the
 * pusher is built and written in onStop.
 */
package com.norvetra.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetra.WebFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.text.SimpleDateFormat;

/**
 * mLivePusher calls onPushEvent and onNetStatus only after startPublishRtmp has registered this
 * activity as its listener; stopPublishRtmp removes it again.
 */
public class RecorderActivity extends BaseFragmentActivity implements ITXLivePushListener {

    private static final String TAG = "RecorderActivity";
    /**
     * Key of the camera flag inside the "CAMERA" SharedPreferences file, shared by isFrontCamera
     * and saveCameraState.
     */
    private final String CAMERA_TAG = "camera_tag";
    /**
     * Replaced by the saved value in initLiveLayout, flipped on every camera switch, and saved in
     * onStop.
     */
    private boolean mFrontCamera = true;

    public  TextView mLogViewEvent;
    public  TextView mLogViewStatus;
    /**
     * Registered for call-state changes in initLiveLayout, and unregistered in onDestroy.
     */
    final PhoneStateListener listener;

    private LiveInfo appInfo;
    private TXCloudVideoView mCaptureView;
    private TXLivePusher mLivePusher;

    private WebFragment mWebFragment;
    private TextView mNetBusyTips;
    private ImageView afreshBtn;
    private ScrollView mScrollView;

    /**
     * Event log text: each entry starts with a newline and a timestamp, and the oldest entries are
     * trimmed in appendEventLog.
     */
    protected StringBuffer mLogMsg = new StringBuffer("");
    /**
     * Character limit, checked before each append, so the buffer can pass it by at most one entry.
     */
    private final int mLogMsgLenLimit = 3000;
    /**
     * Created on first use in showNetBusyTips and bound to the main looper, so its delayed hide
     * runs on the UI thread.
     */
    private Handler mNetBusyHandler;
    /**
     * Counts busy-network events (code 1101); it is only written to Logcat.
     */
    private int mNetBusyCount = 0;

    public RecorderActivity() {
        listener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state,String incomingNumber){
                super.onCallStateChanged(state,incomingNumber);
                switch(state){
                    case TelephonyManager.CALL_STATE_IDLE://空闲状态（没有任何活动）
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://零响状态（电话进来）
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
                        break;
                }
            }
        };
    }


    /**
     * The live views and the pusher are built only if all six permissions are granted. A denial
     * closes the activity, so mLivePusher and mCaptureView stay null, and the lifecycle methods
     * check for that.
     */
    private void checkLivePermission() {
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        initLiveLayout();
                    }
                })
                .setDeniedListener(new PermissionHelper.PermissionDeniedListener() {
                    @Override
                    public void onPermissionDenied() {
                        finish();
                    }
                })
                .request(this, getString(R.string.permission_live),
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        // Without a LiveInfo extra there is no room ID, title or push URL, so the activity
        // finishes at once.
        appInfo = getIntent().getParcelableExtra(LivePlayerUtils.APP_INFO);
        if (appInfo == null) {
            finish();
        } else {
            // The top bar and the web page are set up before the permission prompt, so they show
            // even while it is pending.
            initTopbar();
            initWebFragment();
            checkLivePermission();
        }
    }

    private void initTopbar() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setRightBackground(R.drawable.live_icon_change);
        topBar.setTitle(appInfo.getTitle());
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                // The switch button does nothing until initLiveLayout has created the pusher.
                if (mLivePusher != null) {
                    mLivePusher.switchCamera();
                    mFrontCamera = !mFrontCamera;
                }
            }
        });
    }

    private void initWebFragment() {
        findViewById(R.id.drag_live_layout).setVisibility(View.VISIBLE);
        // The page URL carries the room ID and the value from getKey() as query parameters.
        String webUrl = String.format("http://mapi.live.example/api/v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s", appInfo.getRoomID(), getKey());
        // An existing fragment is reused, so a repeat call keeps its page state instead of loading
        // the URL again.
        if (mWebFragment == null) {
            mWebFragment = WebFragment.getInstance(webUrl, null);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.webview_content, mWebFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Runs only from the permission callback. It wires the log views and the retry button, builds
     * the pusher with the saved camera side, registers the call-state listener, and starts
     * streaming.
     */
    private void initLiveLayout() {
        mLogViewEvent = (TextView) findViewById(R.id.logViewEvent);
        mLogViewStatus = (TextView) findViewById(R.id.logViewStatus);

        mCaptureView = (TXCloudVideoView) findViewById(R.id.video_view);
        mCaptureView.disableLog(true);

        mNetBusyTips = (TextView) findViewById(R.id.netbusy_tv);

        // The status text and the event log scroll view start hidden; the log button toggles both.
        mLogViewStatus.setVisibility(View.GONE);
        mLogViewStatus.setMovementMethod(new ScrollingMovementMethod());
        mLogViewEvent.setMovementMethod(new ScrollingMovementMethod());

        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mScrollView.setVisibility(View.GONE);

        afreshBtn = (ImageView) findViewById(R.id.afresh_start_btn);
        afreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disStopLiveTips();
                startPublishRtmp();
            }
        });

        TextView btnLog = (TextView) findViewById(R.id.show_log_btn);
        btnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is copied from mLogMsg only when the log is opened; after that,
                // onPushEvent refreshes it only while the log is visible.
                if (mLogViewStatus.getVisibility() == View.GONE) {
                    mLogViewStatus.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.VISIBLE);
                    mLogViewEvent.setText(mLogMsg);
                    scroll2Bottom(mScrollView, mLogViewEvent);
                } else {
                    mLogViewStatus.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.GONE);
                }
            }
        });
        mLogViewStatus.setText("Log File Path:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/txRtmpLog");
        // Reads the saved side, which defaults to front on first run, so the camera matches the
        // last session.
        mFrontCamera = isFrontCamera();
        TXLivePushConfig config = new TXLivePushConfig();
        config.setFrontCamera(mFrontCamera);
        mLivePusher = new TXLivePusher(this);
        mLivePusher.setConfig(config);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        startPublishRtmp();
    }

    public static void scroll2Bottom(final ScrollView scroll, final View inner) {
        if (scroll == null || inner == null) {
            return;
        }

        // The scroll offset is the content height minus the viewport height, e.g. 1200 − 400 =
        // 800. It is clamped to 0 when the content is shorter than the viewport.
        int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
        if (offset < 0) {
            offset = 0;
        }

        scroll.scrollTo(0, offset);
    }

    protected void appendEventLog(int event, String message) {
        String logLine = "receive event: " + event + ", " + message;
        Log.d(TAG, logLine);
        // Logcat gets the event code, but the buffer keeps only the timestamp and message.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String date = sdf.format(System.currentTimeMillis());
        // drop the oldest lines while the log is over its length limit
        while (mLogMsg.length() > mLogMsgLenLimit) {
            int idx = mLogMsg.indexOf("\n");
            // Each entry begins with "\n", so the first newline is usually at index 0, and
            // delete(0, 0) would remove nothing. Index 1 drops that newline. On the next pass,
            // indexOf finds the newline of the second entry, and the first entry's text is deleted
            // up to it.
            if (idx == 0) {
                idx = 1;
            }
            mLogMsg = mLogMsg.delete(0, idx);
        }
        // The leading newline is what puts a separator at index 0 for the trimming loop above.
        mLogMsg = mLogMsg.append("\n[" + date + "]" + message);
    }

    protected String getNetStatusString(Bundle status) {
        // Left-justified fields of 14, 14 and 12 characters line the eight values up in three
        // rows: CPU/RES/SPD, JIT/FPS/ARA, VRA/SVR.
        String netStatus = String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt("VIDEO_FPS"),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"));

        return netStatus;
    }

    protected void clearLog() {
        // Needs initLiveLayout to have run, since it writes to both log TextViews.
        mLogMsg.setLength(0);
        mLogViewEvent.setText("");
        mLogViewStatus.setText("");
    }


    /**
     * Reuses the net-busy TextView in red with a reconnect message and shows the retry button.
     * Every caller also calls stopPublishRtmp.
     */
    private void showStopLiveTips() {
        afreshBtn.setVisibility(View.VISIBLE);
        mNetBusyTips.setVisibility(View.VISIBLE);
        mNetBusyTips.setTextColor(Color.RED);
        mNetBusyTips.setText("网络无法连接，请重试");
    }

    /**
     * Resets the color to white because showNetBusyTips never sets a color and would otherwise
     * show later tips in red.
     */
    private void disStopLiveTips() {
        afreshBtn.setVisibility(View.GONE);
        mNetBusyTips.setVisibility(View.GONE);
        mNetBusyTips.setTextColor(Color.WHITE);
        mNetBusyTips.setText("");
    }

    private boolean startPublishRtmp() {
        mCaptureView.setVisibility(View.VISIBLE);
        appendEventLog(0, "点击推流按钮！");
        // The listener is set before the preview and the push, so events raised while starting
        // reach onPushEvent. stopPublishRtmp clears it, so a retry must set it again.
        mLivePusher.setPushListener(this);
        mLivePusher.startCameraPreview(mCaptureView);
        // True when startPusher returns 0.
        return mLivePusher.startPusher(appInfo.getPushUrl()) == 0;
    }

    private void stopPublishRtmp() {
        // The pusher is null if permissions were denied, and onDestroy still calls this method.
        if (mLivePusher == null) {
            return;
        }
        mLivePusher.stopPusher();
        mLivePusher.stopCameraPreview(true);
        mLivePusher.setPushListener(null);
        // Tells local broadcast receivers which room's stream stopped.
        Intent intent = new Intent(LivePlayerUtils.STOP_LIVE);
        intent.putExtra(LivePlayerUtils.ROOM_ID, appInfo.getRoomID());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //显示网络状态差的界面
    private void showNetBusyTips(final String tipsMsg) {
        if (mNetBusyHandler == null) {
            mNetBusyHandler = new Handler(Looper.getMainLooper());
        }

        // While the tip view is showing, for example a stop message, a new tip is ignored rather
        // than replacing it.
        if (!mNetBusyTips.isShown()) {
            mNetBusyTips.setText(tipsMsg);
            mNetBusyTips.setVisibility(View.VISIBLE);
            // Hides the tip 5000 ms after it appears.
            mNetBusyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNetBusyTips.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the web page's history; only when none is left
        // does it ask to confirm leaving the stream.
        if (mWebFragment != null && mWebFragment.canGoBack()) {
            mWebFragment.goBack();
        } else {
            DialogUtil.showSimpleSureDialog(this, "真的要退出直播吗？", "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The capture view is null until permissions are granted.
        if (mCaptureView != null) {
            mCaptureView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved on every stop, so a camera switch carries over to the next launch.
        saveCameraState(mFrontCamera);
        if (mCaptureView != null) {
            mCaptureView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Undoes the registration from initLiveLayout.
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        // Stops the push and preview and sends the stop broadcast before the video view is
        // destroyed.
        stopPublishRtmp();
        if (mCaptureView != null) {
            mCaptureView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the LiveInfo across recreation, so the restored activity still has its room ID and
        // push URL.
        outState.putParcelable(LivePlayerUtils.APP_INFO, appInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        appInfo = savedInstanceState.getParcelable(LivePlayerUtils.APP_INFO);
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString("EVT_MSG");
        appendEventLog(event, msg);
        // The log text is copied into the view only while the log is open.
        if (mScrollView.getVisibility() == View.VISIBLE) {
            mLogViewEvent.setText(mLogMsg);
            scroll2Bottom(mScrollView, mLogViewEvent);
        }

        // -1301, like -1307, -1308 and -1309 below, shows the stop tips and stops the push; the
        // user can restart it with the retry button.
        if (event < 0) {
            if (event == -1301) {
                showStopLiveTips();
                stopPublishRtmp();
            }
        }

        // Code 1003 shows a 5-second tip. Codes 1005 and 1006 only log the EVT_PARAM values. Code
        // 1101 counts and shows the busy-network tip.
        if (event == 1003) {
            showNetBusyTips("直播视频已开始推送");
        } else if (event == -1307) {
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == 1103) {

        } else if (event == -1309) {
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == -1308) {
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == 1005) {
            Log.d(TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Log.d(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1101) {
            mNetBusyCount++;
            Log.d(TAG, "net busy. count=" + mNetBusyCount);
            showNetBusyTips("您当前的网络环境不佳，请尽快调整");
        }
    }


    @Override
    public void onNetStatus(Bundle status) {

        // The formatted status goes to the status view even while it is hidden, so it is current
        // whenever the log is opened.
        String netStatus = getNetStatusString(status);
        mLogViewStatus.setText(netStatus);
        Log.d(TAG, "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
                ", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + status.getInt("VIDEO_FPS") +
                ", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
    }

    ///////////////////////////camera切换 ///////////////

    /*
     * 读取摄像头配置
     *
     * 配置会保存在手机的SharedPreferences里面
     */
    private boolean isFrontCamera() {
        // With no saved value the front camera is used.
        return getSharedPreferences("CAMERA", Context.MODE_PRIVATE).getBoolean(CAMERA_TAG, true);
    }

    /*
     * 保存摄像头配置
     *
     * 配置会保存在手机的SharedPreferences里面
     */
    private void saveCameraState(boolean frontFlag) {
        SharedPreferences share = getSharedPreferences("CAMERA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(CAMERA_TAG, frontFlag);
        // commit writes synchronously, so the flag is stored before onStop returns.
        editor.commit();
    }
}
