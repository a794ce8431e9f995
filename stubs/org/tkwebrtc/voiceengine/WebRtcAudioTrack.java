// Stand-in for the WebRTC media engine's org.tkwebrtc.voiceengine.WebRtcAudioTrack: keeps the audio
// stream type (android.media.AudioManager.STREAM_*) that playout would use.
package org.tkwebrtc.voiceengine;

import android.media.AudioManager;

public class WebRtcAudioTrack {
    private static volatile int audioSource = AudioManager.STREAM_VOICE_CALL;

    public static void setAudioSource(int source) {
        audioSource = source;
    }
}
