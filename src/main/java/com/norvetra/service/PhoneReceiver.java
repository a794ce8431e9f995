/*
 * Outgoing-call broadcasts are ignored. Any other action reads the telephony call state and
 * unmutes a muted microphone, and in the idle state it broadcasts MUSIC_STOP_PLAY, which
 * MusicService handles by pausing playing music.
 */
package com.norvetra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.norvetra.util.Helper;

public class PhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before its action is read.
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

        } else {
            // 如果是来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (mAudioManager.isMicrophoneMute()) {
                //取消麦克风静音
                mAudioManager.setMicrophoneMute(false);
            }
            // The state, speaker and mute flags are logged after the unmute, so the log shows the
            // resulting microphone state.
            Helper.log("PhoneReceiver1: state:" + tm.getCallState() + ", isSpeakerphoneOn()" + mAudioManager.isSpeakerphoneOn() + " isMicrophoneMute:" + mAudioManager.isMicrophoneMute());
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 无来电或者挂断
                    context.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_PLAY"));
                    break;
            }
        }
    }
}
