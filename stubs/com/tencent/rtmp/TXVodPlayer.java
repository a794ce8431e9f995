// Stand-in for the LiteAV SDK's TXVodPlayer (a video-on-demand player device), which is not served here:
// plays the URL or file through the platform's android.media.MediaPlayer, draws into the
// TXCloudVideoView's surface, and reports prepared (2013), begin (2004), progress (2005, every 500 ms
// while playing), loading (2007/2014), end (2006) and errors (-2301) to its listener, with the
// duration the media player reads from the source.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    public static final int EVT_PLAY_BEGIN = 2004;
    public static final int EVT_PLAY_PROGRESS = 2005;
    public static final int EVT_PLAY_END = 2006;
    public static final int EVT_PLAY_LOADING = 2007;
    public static final int EVT_VOD_PLAY_PREPARED = 2013;
    public static final int EVT_VOD_PLAY_LOADING_END = 2014;
    public static final int ERR_PLAY_NET_DISCONNECT = -2301;

    private static final int PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXVodPlayConfig config;
    private int renderMode;
    private boolean hardwareDecode;
    private boolean autoPlay = true;
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playing;
    private SurfaceHolder.Callback surfaceCallback;
    private SurfaceHolder attachedHolder;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && playing) {
                sendProgress();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public TXVodPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
        attachSurface();
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Starts playing a URL or a local file; 0 when the source was accepted, -1 otherwise. */
    public int startPlay(String url) {
        releasePlayer();
        if (url == null || url.length() == 0) {
            postEvent(ERR_PLAY_NET_DISCONNECT, "empty play url");
            return -1;
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != mediaPlayer) return;
                prepared = true;
                postEvent(EVT_VOD_PLAY_PREPARED, null);
                if (autoPlay) {
                    startInternal();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != mediaPlayer) return;
                sendProgress();
                playing = false;
                handler.removeCallbacks(progressTask);
                postEvent(EVT_PLAY_END, null);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != mediaPlayer) return false;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    postEvent(EVT_PLAY_LOADING, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    postEvent(EVT_VOD_PLAY_LOADING_END, null);
                }
                return true;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p != mediaPlayer) return true;
                playing = false;
                handler.removeCallbacks(progressTask);
                postEvent(ERR_PLAY_NET_DISCONNECT, "play error " + what + "," + extra);
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            attachSurface();
            mp.prepareAsync();
        } catch (Exception e) {
            postEvent(ERR_PLAY_NET_DISCONNECT, e.getMessage());
            return -1;
        }
        return 0;
    }

    private void startInternal() {
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.start();
        boolean first = !playing;
        playing = true;
        if (first) {
            postEvent(EVT_PLAY_BEGIN, null);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void attachSurface() {
        if (playerView == null || mediaPlayer == null) return;
        SurfaceHolder holder = playerView.getSurfaceView().getHolder();
        if (surfaceCallback != null && attachedHolder != null) {
            attachedHolder.removeCallback(surfaceCallback);
        }
        attachedHolder = holder;
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setDisplay(h);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setDisplay(null);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && playing;
    }

    /** Duration in seconds, as read from the source; 0 before it is prepared. */
    public float getDuration() {
        if (mediaPlayer == null || !prepared) return 0;
        int ms = mediaPlayer.getDuration();
        return ms > 0 ? ms / 1000f : 0;
    }

    /** Current position in seconds. */
    public float getCurrentPlaybackTime() {
        if (mediaPlayer == null || !prepared) return 0;
        return mediaPlayer.getCurrentPosition() / 1000f;
    }

    public void pause() {
        if (mediaPlayer != null && prepared && playing) {
            mediaPlayer.pause();
            playing = false;
            handler.removeCallbacks(progressTask);
        }
        autoPlay = false;
    }

    public void resume() {
        autoPlay = true;
        if (mediaPlayer != null && prepared && !playing) {
            startInternal();
        }
    }

    /** Seeks to a position in seconds. */
    public void seek(int seconds) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(Math.max(0, seconds) * 1000);
            sendProgress();
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        releasePlayer();
        if (clearLastFrame && playerView != null) {
            playerView.onDestroy();
        }
        return 0;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.reset();
            } catch (Exception ignored) {
            }
            mp.release();
        }
        if (attachedHolder != null && surfaceCallback != null) {
            attachedHolder.removeCallback(surfaceCallback);
        }
        attachedHolder = null;
        surfaceCallback = null;
    }

    private void sendProgress() {
        if (mediaPlayer == null || !prepared) return;
        int pos = mediaPlayer.getCurrentPosition();
        int dur = Math.max(0, mediaPlayer.getDuration());
        Bundle b = new Bundle();
        b.putInt("EVT_PLAY_PROGRESS_MS", pos);
        b.putInt("EVT_PLAY_DURATION_MS", dur);
        b.putInt("EVT_PLAY_PROGRESS", pos / 1000);
        b.putInt("EVT_PLAY_DURATION", dur / 1000);
        deliver(EVT_PLAY_PROGRESS, b);
    }

    private void postEvent(final int event, String msg) {
        Bundle b = new Bundle();
        b.putString("EVT_MSG", msg == null ? "" : msg);
        b.putLong("EVT_TIME", System.currentTimeMillis());
        deliver(event, b);
    }

    private void deliver(final int event, final Bundle b) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXVodPlayListener l = listener;
                if (l != null) {
                    l.onPlayEvent(TXVodPlayer.this, event, b);
                }
            }
        });
    }
}
