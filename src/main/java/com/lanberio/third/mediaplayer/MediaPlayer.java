package com.lanberio.third.mediaplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

/**
 * Audio player with a playback speed, over the platform's MediaPlayer. seekTo takes microseconds.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    private float speed = 1.0f;

    private boolean prepared;

    private OnPreparedListener onPreparedListener;

    private OnCompletionListener onCompletionListener;

    private OnSeekCompleteListener onSeekCompleteListener;

    public MediaPlayer() {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (prepared && Build.VERSION.SDK_INT >= 23 && player.isPlaying()) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                if (params != null) {
                    player.setPlaybackParams(params.setSpeed(speed));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
            applySpeed();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        prepared = false;
        player.release();
    }

    public void reset() {
        prepared = false;
        player.reset();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * In milliseconds.
     */
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * @param timeUs position in microseconds
     */
    public void seekTo(long timeUs) {
        if (prepared) {
            player.seekTo((int) (timeUs / 1000L));
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }
}
