/*
 * Plays an audio URL through the com.lanberio.third MediaPlayer behind the MediaPlayerListener
 * interface. createMediaPlayerByType stores the context and OfflinePlayerBase, then builds the
 * player. It wires the base's prepared, completion and seek listeners and starts asynchronous
 * preparation, so readiness is reported through those listeners. Every control method checks for a
 * null player and does nothing or returns a default until creation succeeds. It does the same
 * after release or a failed setDataSource.
 */
package com.lanberio.widget.offplayer_base.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.lanberio.callback.MediaPlayerListener;
import com.lanberio.third.mediaplayer.MediaPlayer;
import com.lanberio.type.PlaybackMessage;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;

import java.io.IOException;

public class AmrMediaPlayer implements MediaPlayerListener {
    /**
     * Null before creation, after release and after a failed setDataSource.
     */
    private MediaPlayer amrMediaPlayer = null;
    private Context context;
    private OfflinePlayerBase offlinePlayerBase;
    @Override
    public void createMediaPlayerByType(Context context, @NonNull String palyUrl, OfflinePlayerBase offlinePlayerBase) {
        this.context = context;
        this.offlinePlayerBase= offlinePlayerBase;
        createAmrMediaPlayer(palyUrl);
    }

    @Override
    public void seek(long playTime) {
        if (amrMediaPlayer != null) {
            // playTime is multiplied by 1000 before seeking, so 5 becomes 5000.
            amrMediaPlayer.seekTo(playTime * 1000);
        }
    }

    @Override
    public void start() {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.start();
        }
    }

    /**
     * Pauses instead of stopping, so stop and pause act the same and the player can be resumed
     * with start.
     */
    @Override
    public void stop() {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.pause();
        }
    }

    @Override
    public void pause() {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.pause();
        }
    }

    /**
     * The listeners are cleared before stop and release, so the base gets no further callbacks
     * from this instance.
     */
    @Override
    public void release() {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.setOnPreparedListener(null);
            amrMediaPlayer.setOnCompletionListener(null);
            amrMediaPlayer.setOnSeekCompleteListener(null);
            amrMediaPlayer.stop();
            amrMediaPlayer.release();
            amrMediaPlayer = null;
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.setPlaybackSpeed(speed);
        }
    }

    @Override
    public boolean isPlaying() {
        if (amrMediaPlayer != null) {
            return amrMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void reset() {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.reset();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (amrMediaPlayer != null) {
            return amrMediaPlayer.getCurrentPosition();
        }
        // Returns 0 when there is no player, the same value as the very start of playback.
        return 0;
    }

    @Override
    public void setVideoVideoContainer(FrameLayout container) {

    }

    @Override
    public void createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase, int type) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (amrMediaPlayer != null) {
            amrMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    private void createAmrMediaPlayer(String playUrl) {
        // Android 8.0 及以上将 amr 后缀替换为 m4a
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the trailing "amr" suffix is replaced. For example,
            // ".../amr/a.amr" becomes ".../amr/a.m4a".
            if (playUrl.endsWith("amr")) {
                playUrl = playUrl.substring(0, playUrl.length() - 3) + "m4a";
            }
        }
        // The speed is set to 1.0 on each newly built player.
        amrMediaPlayer = new MediaPlayer();
        amrMediaPlayer.setPlaybackSpeed(1.0F);
        try {
            amrMediaPlayer.setDataSource(context, Uri.parse(playUrl));
            // The listeners come from fields of offlinePlayerBase, so that object must be fully
            // set up before creation.
            amrMediaPlayer.setOnPreparedListener(offlinePlayerBase.onPreparedListener);
            amrMediaPlayer.setOnCompletionListener(offlinePlayerBase.onCompletetionListener);
            amrMediaPlayer.setOnSeekCompleteListener(offlinePlayerBase.onSeekCompleteListener);
            // Returns before the player is ready; the base's prepared listener signals when start
            // can play.
            amrMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException is printed, the unprepared player is released and cleared, and the
            // failure is reported as TYPE_EVENT_ERROR and PARSE_EVENT_FAIL.
            e.printStackTrace();
            amrMediaPlayer.release();
            amrMediaPlayer = null;
            offlinePlayerBase.handleEvent(e, PlaybackMessage.TYPE_EVENT_ERROR);
            offlinePlayerBase.handleEvent(e, PlaybackMessage.PARSE_EVENT_FAIL);
        }
    }
}
