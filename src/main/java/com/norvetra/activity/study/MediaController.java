package com.norvetra.activity.study;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * 视频播放的控制栏: play/pause, the played and total time and a seek bar, shown in a PopupWindow
 * at the bottom of the anchor view (the video view). It hides itself after a few seconds;
 * OnShownListener / OnHiddenListener tell the screen so it can show or hide its own controls with
 * it.
 */
public class MediaController implements IMediaController {

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int PROGRESS_MAX = 1000;

    private Context mContext;
    private MediaPlayerControl mPlayer;
    private View mAnchor;
    private PopupWindow mWindow;
    private LinearLayout mRoot;
    private ImageButton mPauseButton;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private SeekBar mProgress;
    private boolean mShowing;
    private boolean mDragging;
    private boolean mEnabled = true;

    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context) {
        mContext = context;
        initControllerView();
        mWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
    }

    private void initControllerView() {
        mRoot = new LinearLayout(mContext);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.setBackgroundColor(0x99000000);

        mPauseButton = new ImageButton(mContext);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        mRoot.addView(mPauseButton);

        mCurrentTime = createTimeView();
        mRoot.addView(mCurrentTime);

        mProgress = new SeekBar(mContext);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mRoot.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mEndTime = createTimeView();
        mRoot.addView(mEndTime);
    }

    private TextView createTimeView() {
        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setPadding(8, 0, 8, 0);
        textView.setText(stringForTime(0));
        return textView;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setAnchorView(View view) {
        mAnchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bar for timeout ms; 0 keeps it until hide() is called.
     */
    public void show(int timeout) {
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            mWindow.setWidth(mAnchor.getWidth() > 0 ? mAnchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
            mWindow.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.START, 0, 0);
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        updatePausePlay();
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing) {
            try {
                mWindow.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mPauseButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
    }

    /** 控制栏所在的窗口 */
    public PopupWindow getPopupWindow() {
        return mWindow;
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    private void doPauseResume() {
        if (mPlayer == null || !mEnabled) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setProgress((int) (PROGRESS_MAX * position / duration));
        }
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            show(0);
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            long newPosition = mPlayer.getDuration() * progress / PROGRESS_MAX;
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) {
                mPlayer.seekTo(mPlayer.getDuration() * bar.getProgress() / PROGRESS_MAX);
            }
            show(DEFAULT_TIMEOUT);
        }
    };

    /** ms -> "mm:ss" or "h:mm:ss" */
    private static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
