/*
 * Embeds a TXVodPlayer render surface and a VideoControlSmall controller bar in one RelativeLayout
 * and relays between them. play creates the player on its first call and starts the URL; player
 * callbacks then arrive in onPlayEvent, which pushes duration, progress and load or error state to
 * the controller. The anonymous videoController is the controller's path back into the player for
 * pause, resume, seek, reload and hide. Taps toggle the controller, and a posted HideViewRunnable
 * hides it 7000 ms after it is shown or the finger is lifted. onPause, onResume and onDestroy
 * expose pause, resume and teardown to the host.
 */
package com.norvetra.view.videoplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ihimee.chs.R;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class TVideoView extends RelativeLayout implements ITXVodPlayListener {
    private static String TAG = TVideoView.class.getSimpleName();

    private TXCloudVideoView videoView;
    private VideoControlSmall videoControlView;

    /**
     * Kept so onReload can replay the last URL.
     */
    private String videoUrl = "";
    /**
     * Records whether playback was running at onPause, so that onResume resumes only what onPause
     * itself paused.
     */
    private boolean isPlaying;
    private IVideoPlayListener listener;

    private LayoutInflater mLayoutInflater;
    private TXVodPlayer mVodPlayer;
    private TXVodPlayConfig mVodPlayConfig;
    private GestureDetector mGestureDetector;
    private HideViewRunnable hideViewRunnable;
    /**
     * Controller visibility, flipped by onShow and onHide and read on each tap to decide which one
     * to call.
     */
    private boolean isShowing;


    public TVideoView(Context context) {
        super(context);
        initView();
    }

    public TVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates video_layout with this view as the root, so both children are found directly on
     * this view.
     */
    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.video_layout, this);
        videoView = (TXCloudVideoView) findViewById(R.id.tx_video_view);
        videoControlView = (VideoControlSmall) findViewById(R.id.tx_video_controller);
    }


    /**
     * The body runs only while no player exists, so the player, config, hide runnable and gesture
     * detector are all created on the first play and reused afterwards; until then onTouchEvent
     * has no detector to feed.
     */
    private void initVodPlayer() {
        if (mVodPlayer == null) {
            videoUrl = "";
            // videoController is a field initialised with the instance, so it already exists here;
            // the runnable holds it only weakly.
            hideViewRunnable = new HideViewRunnable(videoController);

            mVodPlayer = new TXVodPlayer(getContext());
            SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
            mVodPlayConfig = new TXVodPlayConfig();
            // The cache folder sits under the external storage root, while cache size, render mode
            // and hardware decoding all come from the shared SuperPlayerGlobalConfig instance.
            mVodPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
            mVodPlayConfig.setMaxCacheItems(prefs.maxCacheItem);
            mVodPlayer.setConfig(mVodPlayConfig);
            mVodPlayer.setRenderMode(prefs.renderMode);
            mVodPlayer.setPlayerView(videoView);
            mVodPlayer.setVodListener(this);
            mVodPlayer.enableHardwareDecode(prefs.enableHWAcceleration);

            videoControlView.setVideoController(videoController);

            // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap does
            // not toggle the controller twice.
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onToggleControllerView();
                    return true;
                }
            });
        }
    }

    /**
     * Static with a weak reference, so a runnable still pending on the handler does not keep the
     * controller strongly reachable.
     */
    private static class HideViewRunnable implements Runnable {
        public WeakReference<VideoControlSmall.VideoController> controllerRef;

        public HideViewRunnable(VideoControlSmall.VideoController base) {
            controllerRef = new WeakReference<>(base);
        }

        public void run() {
            if (controllerRef != null && controllerRef.get() != null) {
                controllerRef.get().hide();
            }
        }
    }

    public void setVideoListener(IVideoPlayListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        videoControlView.setTitle(title);
    }

    public void play(String mp4Url) {
        initVodPlayer();

        this.videoUrl = mp4Url;
        mVodPlayer.setAutoPlay(true);
        // Set again on every play because stopPlay clears the listener to null.
        mVodPlayer.setVodListener(this);
        mVodPlayer.startPlay(videoUrl);
        videoControlView.setLoadState(VideoControlSmall.LOADING, "正在努力加载");
        tempProgress = -1;
    }

    /**
     * Last whole-number playback time seen from progress events; -1 means none since the last
     * play, so the first progress event always counts as a change.
     */
    int tempProgress = -1;
    VideoControlSmall.VideoController videoController = new VideoControlSmall.VideoController() {
        @Override
        public void onClickBack() {
            if (listener != null) {
                listener.onBackPressedVideo();
            }
        }

        @Override
        public boolean isPlaying() {
            // isPlaying, getDuration and seek use mVodPlayer without a null check, so they may run
            // only after play has created the player.
            return mVodPlayer.isPlaying();
        }

        @Override
        public int getDuration() {
            return (int) mVodPlayer.getDuration();
        }

        @Override
        public void pause() {
            if (mVodPlayer != null) {
                mVodPlayer.pause();
            }
        }

        @Override
        public void resume() {
            if (mVodPlayer != null) {
                mVodPlayer.resume();
            }
        }

        @Override
        public void seek(int seek) {
            showLog("onPlayEvent seek:" + seek);
            mVodPlayer.seek(seek);
        }

        @Override
        public void hide() {
            onHide();
        }

        @Override
        public void onReload() {
            // Goes through play, which also resets tempProgress and shows the loading state again.
            play(videoUrl);
        }

        @Override
        public void onDirectionChange(View view) {
            if (listener != null) {
                listener.onDirectionChange();
            }
        }
    };


    protected void onToggleControllerView() {
        if (isShowing) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onShow() {
        isShowing = true;

        videoControlView.onShow();

        // Removing before posting keeps a single pending hide, and each show restarts the 7000 ms
        // countdown.
        getHandler().removeCallbacks(hideViewRunnable);
        getHandler().postDelayed(hideViewRunnable, 7000);
    }

    public void onHide() {
        isShowing = false;
        videoControlView.onHide();
    }


    /**
     * 触屏事件
     *
     * @param event 触屏事件
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        //按下时取消自动隐藏，抬起后重新计时
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getHandler().removeCallbacks(hideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            getHandler().postDelayed(hideViewRunnable, 7000);
        }
        // Returning true claims the whole gesture, so the later move and up events of the same
        // touch keep arriving here.
        return true;
    }


    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        //收到进度事件但没有在播放时，不理睬
        if (event == 2005 && !mVodPlayer.isPlaying()) {
            return;
        }
        showLog("onPlayEvent " + event + "  " + mVodPlayer.isPlaying());
        // Event 2007 skips all the branches below but still reaches the error check, where it is
        // ignored because it is not negative.
        if (event != 2007) {
            if (event == 2013) {   //开始
                videoControlView.setMax((int) mVodPlayer.getDuration());
            } else if (event == 2006) {
                showLog("onPlayEvent 播放结束");
                if (listener != null) {
                    listener.onPlayFinishVideo();
                }
            } else if (event == 2005) {   //进度
                // Both bundle values are read as milliseconds and divided by 1000 for display, so
                // 65432 ms is shown as 65.
                int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
                int duration = param.getInt("EVT_PLAY_DURATION_MS");

                // Updates only when the truncated playback time changes, so repeated progress
                // events at the same value trigger one update. Example: after play tempProgress is
                // -1; a reading of 0 differs, is stored, and being at most 1 marks loading as
                // successful and shows the controller.
                if (tempProgress != (int) mVodPlayer.getCurrentPlaybackTime()) {
                    tempProgress = (int) mVodPlayer.getCurrentPlaybackTime();
                    if (tempProgress <= 1) {
                        videoControlView.setLoadState(VideoControlSmall.SUCCESS, "开始播放");
                        onShow();
                    }

                    showLog("onPlayEvent PROGRESS:" + progress / 1000 + "/" + duration / 1000 + ",     " + mVodPlayer.getCurrentPlaybackTime());
                    videoControlView.updateVodVideoProgress(progress / 1000, duration / 1000);
                }
            }
        }

        // Every negative event stops playback. -2035 and -2301 take the second branch, which shows
        // a fixed reload message without a toast; any other negative event shows the player's
        // EVT_MSG, or a fallback text when that is empty, and also toasts it.
        if (event < 0 && event != -2035 && event != -2301) {
            mVodPlayer.stopPlay(true);
            String errorInfo = param.getString("EVT_MSG");
            if (TextUtils.isEmpty(errorInfo)) {
                errorInfo = "加载失败,请检查网络连接";
            }
            videoControlView.setLoadState(VideoControlSmall.ERROR, errorInfo);
            Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
        } else if (event < 0) {
            mVodPlayer.stopPlay(true);
            String errorInfo = "加载失败,请检查网络连接\n点击重新加载";
            videoControlView.setLoadState(VideoControlSmall.ERROR, errorInfo);
        }

    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    private void showLog(String log) {
        Log.e(TAG, "===>" + log);
    }

    public void onPause() {
        // Sampled at pause time rather than at start, so a video the user had already paused stays
        // paused after onResume.
        isPlaying = mVodPlayer != null && mVodPlayer.isPlaying();
        if (isPlaying) {
            mVodPlayer.pause();

            videoControlView.updatePlayState(false);
        }
    }


    public void onResume() {
        if (isPlaying) {
            mVodPlayer.resume();

            videoControlView.updatePlayState(true);
        }

    }

    /**
     * Destroys the render view first, then detaches the listener and stops the player so that no
     * further onPlayEvent calls arrive.
     */
    public void onDestroy() {
        this.videoView.onDestroy();
        stopPlay();
    }

    private void stopPlay() {
        if (mVodPlayer != null) {
            mVodPlayer.setVodListener(null);
            mVodPlayer.stopPlay(false);
        }
        TXCLog.e(TAG, "stopPlay mCurrentPlayState:");
    }

    public interface IVideoPlayListener {
        void onPlayFinishVideo();

        void onBackPressedVideo();

        void onDirectionChange();
    }

}
