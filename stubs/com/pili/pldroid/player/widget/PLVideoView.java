// Stand-in for the PLDroid player's PLVideoView (a video player view), which is not served here: a
// FrameLayout over the platform's android.widget.VideoView that reports prepared, info, completion
// and error to the PLDroid listeners, shows the buffering indicator while loading, and drives the
// IMediaController it is given.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;

    private VideoView videoView;
    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private IMediaController mediaController;
    private View bufferingIndicator;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private long prepareStart;
    private int bufferPercentage;
    private boolean prepared;

    public PLVideoView(Context context) {
        super(context);
        init();
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        bufferPercentage = percent;
                    }
                });
                showBuffering(false);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END
                        || what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                    showBuffering(false);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showBuffering(false);
                if (mediaController != null) {
                    mediaController.show();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showBuffering(false);
                if (onErrorListener != null) {
                    return onErrorListener.onError(what == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_IO
                            ? PLOnErrorListener.ERROR_CODE_IO_ERROR : PLOnErrorListener.MEDIA_ERROR_UNKNOWN);
                }
                return true;
            }
        });
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        onErrorListener = l;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(prepared);
        }
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    /** One of the ASPECT_RATIO_ constants; the origin size is centred, the others fill the view. */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
        int size = ratio == ASPECT_RATIO_ORIGIN ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        lp.width = size;
        lp.height = size;
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setVideoPath(String path) {
        prepared = false;
        bufferPercentage = 0;
        prepareStart = SystemClock.elapsedRealtime();
        showBuffering(true);
        videoView.setVideoPath(path);
    }

    @Override
    public void start() {
        videoView.start();
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    public void stopPlayback() {
        prepared = false;
        videoView.stopPlayback();
        showBuffering(false);
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        videoView.seekTo((int) pos);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return videoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps go to this view, which toggles the control bar.
        return mediaController != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return mediaController != null || super.onTouchEvent(ev);
    }
}
