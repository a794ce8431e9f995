package com.lanberio.callback;

import com.lanberio.player.base.BaseCallback;

/**
 * Events of an online playback for the hosting screen; times are "00:00:00".
 */
public interface PlaybackMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loadStart();

    void playFinish();

    void currentTime(String time);

    void playPuase(boolean playing);

    void getTotalTime(String time);
}
