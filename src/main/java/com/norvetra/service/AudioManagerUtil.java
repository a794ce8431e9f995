/*
 * Wraps the AudioManager fetched once in the constructor, to switch the audio mode and to step the
 * media stream volume by one unit while showing the system volume panel.
 */
package com.norvetra.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * 声音的模式
 *
 */
public class AudioManagerUtil {

    private AudioManager mAudioManager;

    public AudioManagerUtil(Context content) {
        mAudioManager = (AudioManager) content.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * 默认模式（正常）
     */
    public void defaultAudioMode() {
        // Speakerphone is switched off before the mode change, so normal mode ends with audio off
        // the speaker.
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 扬声器模式
     */
    public void setSpeakerphoneMode() {
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
        }

        // API 21 and newer use the communication mode, and older releases fall back to the in-call
        // mode; the speakerphone flag is cleared first either way.
        if (21 <= Build.VERSION.SDK_INT) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * 调节系统音量
     */
    public void adJustRaise() {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++currentVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 调节系统音量
     */
    public void adJustLower() {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --currentVolume, AudioManager.FLAG_SHOW_UI);
    }

}
