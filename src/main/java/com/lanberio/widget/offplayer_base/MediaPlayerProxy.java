package com.lanberio.widget.offplayer_base;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanberio.callback.MediaPlayerListener;
import com.lanberio.widget.offplayer_base.MediaPlayerFactory.MediaPlayerFactory;

/**
 * Stands for the class's main player until the media file is known, then builds the right one
 * (audio or video) through MediaPlayerFactory and passes every call on to it.
 */
public class MediaPlayerProxy implements MediaPlayerListener {

    private MediaPlayerListener player;

    private FrameLayout container;

    @Override
    public void createMediaPlayerByType(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayerFactory().createMediaPlayer(context, playUrl, offlinePlayerBase);
        if (container != null) {
            player.setVideoVideoContainer(container);
        }
    }

    @Override
    public void createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase, int type) throws Exception {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayerFactory().createMediaPlayer(context, playUrl, offlinePlayerBase, type);
        if (container != null) {
            player.setVideoVideoContainer(container);
        }
    }

    @Override
    public void seek(long playTime) {
        if (player != null) player.seek(playTime);
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void stop() {
        if (player != null) player.stop();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) player.setPlaybackSpeed(speed);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void reset() {
        if (player != null) player.reset();
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setVideoVideoContainer(FrameLayout container) {
        this.container = container;
        if (player != null) player.setVideoVideoContainer(container);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) player.setVolume(leftVolume, rightVolume);
    }
}
