package com.lanberio.callback;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanberio.widget.offplayer_base.OfflinePlayerBase;

/**
 * A player for a downloaded class's audio or video; times in milliseconds.
 */
public interface MediaPlayerListener {
    void createMediaPlayerByType(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase);

    void createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase, int type) throws Exception;

    void seek(long playTime);

    void start();

    void stop();

    void pause();

    void release();

    void setPlaybackSpeed(float speed);

    boolean isPlaying();

    void reset();

    long getCurrentPosition();

    void setVideoVideoContainer(FrameLayout container);

    void setVolume(float leftVolume, float rightVolume);
}
