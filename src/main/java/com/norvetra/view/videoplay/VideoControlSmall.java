/*
 * Compact playback control overlay. It inflates its own layout and shows a loading or error panel,
 * a pause/play button, elapsed and total time, and a seek bar, forwarding each user action to a
 * host-supplied VideoController. The host must call setVideoController before the user taps
 * anything. It then drives the view through setLoadState, updateVodVideoProgress, updatePlayState
 * and setTitle, while onShow and onHide toggle the top and bottom bars. The bottom bar's enabled
 * flag is the state these calls share: setLoadState clears it while loading or failed and sets it
 * once loaded, and onShow reveals the bottom bar only when it is set.
 */
package com.norvetra.view.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.tencent.liteav.demo.play.utils.TCTimeUtils;
import com.tencent.liteav.demo.play.view.TCPointSeekBar;

/**
 * 点播控制控件
 */

public class VideoControlSmall extends RelativeLayout implements View.OnClickListener, TCPointSeekBar.OnSeekBarChangeListener {

    /**
     * Log tag used by showLog; its text differs from the class name, so filter logs by this value.
     */
    private final static String TAG = "TCVodControllerSmall";

    protected LayoutInflater mLayoutInflater;
    private LinearLayout 	mLayoutBottom;
    private LinearLayout 	mLayoutTop;

    private TextView        mTvCurrent;
    private TextView        mTvDuration;
    /**
     * Protected so subclasses can reach the bar; its value is a position on the 0..max scale, not
     * seconds.
     */
    protected
    TCPointSeekBar mSeekBarProgress;
    private ImageView 		mIvPause;
    private LinearLayout    mLoadingLayout;
    private TextView        mTvTitle;
    private TextView        mLoadingView;
    private ProgressBar progressBar;
    private ImageView refreshView;
    private ImageView directionView;

    /**
     * Values accepted by setLoadState; any state other than LOADING or ERROR, not only SUCCESS, is
     * handled as loaded.
     */
    public final static int LOADING = 0;
    public final static int SUCCESS = 1;
    public final static int ERROR = 2;

    /**
     * Receiver of user actions; null until setVideoController is called, and onClick and
     * changePlayState call it without a null check.
     */
    private VideoController videoController;

    /**
     * Callbacks the hosting player implements; this view calls isPlaying, pause, resume, seek,
     * onClickBack, onDirectionChange and onReload from its click and seek handlers.
     */
    public interface VideoController{
        void hide();

        int getDuration();

        boolean isPlaying();

        void resume();

        void pause();

        void seek(int progress);

        void onClickBack();

        void onDirectionChange(View view);

        void onReload();
    }

    public void setVideoController(VideoController videoController){
        this.videoController = videoController;
    }


    /**
     * Switches the overlay between spinner, retry and hidden states. Only ERROR makes the loading
     * panel clickable, so a tap reaches onClick and then onReload; the other two branches remove
     * that listener so an old retry tap cannot fire.
     */
    public void setLoadState(int state, String loadMessage) {
        if (state == LOADING) {
            mLoadingLayout.setOnClickListener(null);
            // Disabling the bottom bar, not just hiding it, is what stops onShow from bringing it
            // back while loading.
            mLayoutBottom.setEnabled(false);
            mLayoutBottom.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingView.setText(loadMessage);

        } else if (state == ERROR) {
            mLayoutBottom.setEnabled(false);
            mLayoutBottom.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setOnClickListener(this);
            mLoadingView.setText(loadMessage);

        } else {
            mLoadingLayout.setOnClickListener(null);
            mLoadingLayout.setVisibility(View.GONE);
            mLayoutBottom.setEnabled(true);
            mLayoutBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the top bar always but the bottom bar only when setLoadState last reported loaded, so
     * playback controls stay hidden over a spinner or error.
     */
    void onShow() {
        mLayoutTop.setVisibility(View.VISIBLE);
        if (mLayoutBottom.isEnabled()) {
            mLayoutBottom.setVisibility(View.VISIBLE);
        }
    }

    void onHide() {
        mLayoutTop.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
    }

    public VideoControlSmall(Context context) {
        super(context);
        initViews();
    }

    public VideoControlSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoControlSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors; inflates video_controller_small into this layout, so every
     * findViewById below resolves inside it and must run after the inflate.
     */
    private void initViews() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.video_controller_small, this);
        mLayoutTop = (LinearLayout) findViewById(R.id.layout_top);
        directionView = findViewById(R.id.iv_video_direction);
        mLayoutTop.setOnClickListener(this);
        mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        refreshView = findViewById(R.id.refresh_view);
        // layout_bottom has no branch in onClick, so taps on the bar itself trigger no action.
        mLayoutBottom.setOnClickListener(this);
        mLoadingLayout = (LinearLayout) findViewById(R.id.layout_loading);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvPause = (ImageView) findViewById(R.id.iv_pause);

        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mSeekBarProgress = (TCPointSeekBar) findViewById(R.id.seekbar_progress);
        mSeekBarProgress.setProgress(0);
        // Scale of 100 steps until the host calls setMax.
        mSeekBarProgress.setMax(100);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mLoadingView = (TextView) findViewById(R.id.load_tv);

        mIvPause.setOnClickListener(this);
        mLayoutTop.setOnClickListener(this);
        directionView.setOnClickListener(this);

        mSeekBarProgress.setOnSeekBarChangeListener(this);
    }

    /**
     * Changes the seek bar scale; updateVodVideoProgress maps time onto it and onStopTrackingTouch
     * sends positions on it to seek.
     */
    public void setMax(int maxProgress){
        mSeekBarProgress.setMax(maxProgress);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so neighbouring views do not shift.
     */
    public void setDirectionBtnVisiable(boolean visiable){
        directionView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Toggles playback from the controller's own isPlaying answer rather than from the icon, then
     * sets the icon to match the new state.
     */
    protected void changePlayState() {
        if (videoController.isPlaying()) {
            videoController.pause();
            updatePlayState(false);
        } else if(!videoController.isPlaying()) {
            videoController.resume();
            updatePlayState(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on view id; the whole top bar acts as the back control.
        int id = v.getId();
        if (id == R.id.layout_top) {
            videoController.onClickBack();
        } else if(id == R.id.iv_pause) {
            changePlayState();
        } else if(id == R.id.layout_loading) {
            videoController.onReload();
        } else if (id == R.id.iv_video_direction) {
            videoController.onDirectionChange(directionView);
        }
    }

    /**
     * 更新点播进度
     *
     * @param curTime 当前进度 单位秒
     * @param durTime 总长度 单位秒
     */
    public void updateVodVideoProgress(float curTime, float durTime) {
        // Rejects a zero, negative or NaN duration (the negated comparison is true for NaN) and a
        // position past the end. Example: curTime 30, durTime 120 with max 100 gives scale 0.25
        // and progress 25, with labels formatted from 30 and 120 seconds.
        if (!(durTime > 0) || curTime > durTime) {
            return;
        }
        float scale = curTime / durTime;
        // Also drops a negative or NaN curTime, which the first check lets through.
        if(!(scale >= 0f && scale <= 1f)) {
            return;
        } else {
            int progress = Math.round(mSeekBarProgress.getMax() * scale);
            mSeekBarProgress.setProgress(progress);
            if (durTime >= 0f && curTime <= durTime) {
                // Casting truncates fractions, so 59.9 seconds is shown as 59.
                long cur = (long) curTime;
                long duration = (long) durTime;
                mTvCurrent.setText(TCTimeUtils.formattedTime(cur));
                mTvDuration.setText(TCTimeUtils.formattedTime(duration));
            }
        }
    }

    /**
     * 更新播放状态
     *
     * @param isStart
     */
    public void updatePlayState(boolean isStart) {
        // Shows the pause image while playing and the play image while paused.
        if (isStart) {
            mIvPause.setImageResource(R.drawable.ic_vod_pause_normal);
        } else {
            mIvPause.setImageResource(R.drawable.ic_vod_play_normal);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Dragging does nothing until release; only onStopTrackingTouch seeks, so the player is not
     * asked to seek on each step.
     */
    @Override
    public void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(TCPointSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(TCPointSeekBar seekBar) {
        // Passes the raw bar position, 0..max as set by setMax, not a time in seconds.
        if(videoController != null) {
            int curProgress = seekBar.getProgress();
            videoController.seek(curProgress);
        }
    }


    /**
     * Writes at error level under TAG with a marker prefix.
     */
    private void showLog(String log) {
        Log.e(TAG, "===>" + log);
    }

}
