/*
 * Plays one audio path at a time through a single shared MediaPlayer and reports to a
 * SongPlayCallBack. The int state field drives the flow. play() moves IDLE to PREPARING and starts
 * asynchronous preparation. onPrepared then starts playback and the chronometer and moves to
 * PLAYING. pause() and play() switch between PAUSED and PLAYING, and stop() or onCompletion return
 * to IDLE and clear the path. While the chronometer runs, each tick pushes the current position
 * and the duration read in onPrepared to the callback. Callers set the path and the callback
 * before calling play().
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.Helper;

public class SongPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private String TAG = "SongPlayer";
    private MediaPlayer mMediaPlayer;
    private static SongPlayer songPlayer;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;
    /**
     * Holds one of the STATE_ constants; play(), seekTo(), getPosition(), isPause() and the tick
     * listener all branch on it.
     */
    private int playState = STATE_IDLE;
    private String songPath;
    /**
     * In milliseconds and filled in by onPrepared; it stays -1 until the first preparation
     * completes and keeps its last value after stop().
     */
    private int audioDuration = -1;
    private SongPlayCallBack songPlayCallBack;
    private CustomChronometer2 mChronometer = new CustomChronometer2();

    private SongPlayer() {
        mChronometer.onChronometerListener(mOnChronometerListener);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        playState = STATE_IDLE;
    }

    /**
     * Creates the shared instance lazily and locks only around the first creation; once release()
     * clears the field, the next call builds a new player.
     */
    public static SongPlayer getInstance() {
        if (songPlayer == null) {
            synchronized (SongPlayer.class) {
                if (songPlayer == null) {
                    songPlayer = new SongPlayer();
                }
            }
        }
        return songPlayer;
    }

    /**
     * 计时器，计算播放时间
     */
    private void startTime() {
        mChronometer.start();
    }

    /**
     * 播放
     */
    public void play() {
        try {
            // Only IDLE loads a fresh source and only PAUSED resumes; PREPARING, PLAYING and ERROR
            // do nothing here, so ERROR lasts until stop() or completion sets IDLE again.
            if (playState == STATE_IDLE) {
                // reset() puts the MediaPlayer back into its idle state, so setDataSource is
                // allowed even after an earlier song.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(songPath);
                mMediaPlayer.prepareAsync();
                // The callback's onPrepare fires as soon as preparation is requested, before any
                // duration is known.
                playState = STATE_PREPARING;
                if (songPlayCallBack != null) {
                    songPlayCallBack.onPrepare();
                }
            } else if (playState == STATE_PAUSED) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;
                if (songPlayCallBack != null) {
                    songPlayCallBack.onPlay();
                    songPlayCallBack.setTotalDuration(mMediaPlayer.getDuration());
                }
                startTime();
            }
        } catch (Exception e) {
            // A failure from setDataSource, prepareAsync or start lands here, marks the player
            // ERROR and notifies the callback.
            e.printStackTrace();
            playState = STATE_ERROR;
            if (songPlayCallBack != null) {
                songPlayCallBack.onError();
            }
        }

    }

    public boolean isPause() {
        // Checks both the engine and the recorded state, so a player that was stopped or has
        // finished does not count as paused.
        return !mMediaPlayer.isPlaying() && playState == STATE_PAUSED;

    }

    /**
     * 暂停
     */
    public void pause() {
        mChronometer.stop();
        mMediaPlayer.pause();
        playState = STATE_PAUSED;
        if (songPlayCallBack != null) {
            songPlayCallBack.onPause();
        }
    }

    /**
     * 结束播放，并重置播放器
     */
    public void stop() {
        mChronometer.stop();
        mMediaPlayer.reset();
        playState = STATE_IDLE;
        // With the path cleared, setAudioPath must be called again before the next play().
        songPath = "";
        if (songPlayCallBack != null) {
            songPlayCallBack.onStop();
        }
    }

    /**
     * 释放播放的资源
     */
    public void release() {
        // Guards against a second release; the singleton is cleared only if it still points at
        // this object.
        if (mMediaPlayer != null) {
            mChronometer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (songPlayer == this) {
                songPlayer = null;
            }
        }
    }

    /**
     * 设置播放的音频路径
     *
     */
    public void setAudioPath(String audioPath) {
        this.songPath = audioPath;
    }

    /**
     * 设置播放的位置，单位为毫秒
     *
     * @param index 播放位置
     */
    public void seekTo(int index) {
        // Seeking has no effect until preparation finishes; PAUSED and PLAYING both pass the
        // millisecond offset through unchanged.
        if (playState == STATE_IDLE || playState == STATE_PREPARING) {
        } else if (playState == STATE_PAUSED) {
            mMediaPlayer.seekTo(index);

        } else if (playState == STATE_PLAYING) {
            mMediaPlayer.seekTo(index);
        }
    }

    /**
     * 获取音频文件的长（单位：毫秒）
     *
     * @return -1 为未获取到长度
     */
    public int getDuration() {
        return audioDuration;
    }

    /**
     * Returns milliseconds only while PLAYING; a paused, idle or released player gives -1.
     */
    public int getPosition() {
        if (mMediaPlayer != null && playState == STATE_PLAYING) {
            return mMediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Helper.log(TAG, " media player error_unknown " + songPath);
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Helper.log(TAG, "Media server died");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Helper.log(TAG, "URL is not valid");
                break;
            default:
                Helper.log(TAG, " MediaPlayer onError: " + what);
                break;
        }
        // Returning false leaves the error unhandled, so the MediaPlayer goes on to call
        // onCompletion, which puts this player back to IDLE.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Helper.log(TAG, "onCompletion");
        mChronometer.stop();
        playState = STATE_IDLE;
        songPath = "";
        if (songPlayCallBack != null) {
            songPlayCallBack.onComplete();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Helper.log(TAG, " onPrepared path:" + songPath);
        try {
            // A stop() during preparation sets the state to IDLE, so playback does not start when
            // preparation ends.
            if (playState != STATE_IDLE) {
                audioDuration = mMediaPlayer.getDuration();
                mMediaPlayer.start();
                startTime();
                playState = STATE_PLAYING;
                if (songPlayCallBack != null) {
                    songPlayCallBack.onPlay();
                    songPlayCallBack.setTotalDuration(audioDuration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while playing or still preparing; the tick listener uses it to decide whether to push
     * progress.
     */
    public boolean getPlayerState() {
        if (playState == STATE_PLAYING || playState == STATE_PREPARING) {
            return true;
        } else {
            return false;
        }
    }

    public void setPlayCallBack(SongPlayCallBack audioPlayCallBack) {
        this.songPlayCallBack = audioPlayCallBack;
    }

    /**
     * Driven by the chronometer that startTime() starts. Each tick reports the current position
     * and the duration from onPrepared, for example (12000, 180000) at 12 s into a three-minute
     * song.
     */
    CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {

        @Override
        public void onChronometerTick(int currentSecond, int countSecond) {
            Helper.log(TAG, "onChronometerTick, getPlayerState(): " + getPlayerState() + ", current:" + mMediaPlayer.getCurrentPosition() + ", count:" + getDuration());
            if (getPlayerState() && songPlayCallBack != null) {
                songPlayCallBack.setProgress(mMediaPlayer.getCurrentPosition(), getDuration());
            }
        }

        @Override
        public void onChronometerFinish(int currentSecond, int countSecond) {
        }
    };
}
