// Stand-in for the WebRTC media engine's org.tkwebrtc.AudioSource (microphone input).
package org.tkwebrtc;

public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
    }
}
