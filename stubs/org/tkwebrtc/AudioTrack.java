// Stand-in for the WebRTC media engine's org.tkwebrtc.AudioTrack: enabled switch and playout volume.
package org.tkwebrtc;

public class AudioTrack extends MediaStreamTrack {
    volatile double volume = 1.0;

    AudioTrack(String id) {
        super(id, "audio");
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
