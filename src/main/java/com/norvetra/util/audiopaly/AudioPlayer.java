/*
 * Plays one audio path at a time through a single MediaPlayer, tracking its own four-state machine
 * and reporting each transition to an optional AudioPlayerCallback. setAudioPath must come before
 * play(). From idle, play() resets the player, sets the source and prepares asynchronously, and
 * onPrepared then starts playback. pause() and stop() either pause or reset the player, depending
 * on the state. The instance registers itself as the completion, error and prepared listener, so
 * those MediaPlayer events arrive in the methods below.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

public class AudioPlayer implements OnCompletionListener, OnPreparedListener, OnErrorListener {

    public static final int STATE_IDLE      = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING   = 2;
    public static final int STATE_PAUSED    = 3;

    /**
     * Mirrors the MediaPlayer lifecycle as far as this class needs it: IDLE means reset with no
     * pending prepare, so play() must rebuild the source.
     */
    private int playState       = STATE_IDLE;
    private MediaPlayer mMediaPlayer;
    private String               audioPath;
    private AudioPlayerCallback callback;

    public AudioPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        playState = STATE_IDLE;
        audioPath = "";
    }

    /**
     * From IDLE a new prepare begins and onPlay is deferred to onPrepared; from PAUSED playback
     * resumes at once. In PREPARING or PLAYING the call does nothing. Any exception, such as an
     * unreadable path, returns the player to IDLE and reports onError.
     */
    public void play() {
        try {
            if (playState == STATE_IDLE) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(audioPath);
                mMediaPlayer.prepareAsync();
                playState = STATE_PREPARING;
                if (callback != null) {
                    callback.onPrepare();
                }
            } else if (playState == STATE_PAUSED) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;
                if (callback != null) {
                    callback.onPlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            playState = STATE_IDLE;
            mMediaPlayer.reset();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try{
            // A stop() or pause() that landed while preparing has already set IDLE, so this guard
            // keeps a cancelled request from starting.
            if (playState != STATE_IDLE) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;
                if (callback != null) {
                    callback.onPlay();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void pause() {
        if (playState == STATE_PREPARING) {
            // The pending prepare is dropped, so onPrepared never starts it; play() prepares again.
            mMediaPlayer.reset();
            playState = STATE_IDLE;
        } else if (playState == STATE_PLAYING) {
            mMediaPlayer.pause();
            playState = STATE_PAUSED;
        } else {
            return;
        }
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stop() {
        mMediaPlayer.reset();
        playState = STATE_IDLE;
        // Because the path is cleared, setAudioPath must be called again before the next play().
        audioPath = "";
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playState = AudioPlayer.STATE_IDLE;
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * After this, mMediaPlayer is null and the other methods dereference it unchecked, so the
     * instance must not be used again.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * index is a time in milliseconds, as MediaPlayer.seekTo takes it. Only a playing track is
     * moved; in every other state the request is ignored, so a seek made while paused is lost.
     */
    public void seekTo(int index) {
        if (playState == STATE_IDLE) {

        } else if (playState == STATE_PREPARING) {

        } else if (playState == STATE_PAUSED) {

        } else if (playState == STATE_PLAYING) {
            mMediaPlayer.seekTo(index);
        }
    }

    /**
     * Returns milliseconds only once a track is prepared, in PLAYING or PAUSED; -1 means there is
     * no prepared track.
     */
    public int getDuration() {
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    public int getPosition() {
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * Returning false makes MediaPlayer follow the error with onCompletion, which sets IDLE and
     * notifies the callback, so the next play() prepares afresh.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * True while a track is playing or still preparing, so a just-requested track reads as active;
     * PAUSED counts as not playing.
     */
    public boolean getPlayerState() {
        if (playState == STATE_PLAYING || playState == STATE_PREPARING) {
            return true;
        } else {
            return false;
        }
    }

    public void setPlayCallBack(AudioPlayerCallback audioPlayCallBack) {
        callback = audioPlayCallBack;
    }

    public AudioPlayerCallback getCallback() {
        return callback;
    }
}
