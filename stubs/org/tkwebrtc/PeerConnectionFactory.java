// Stand-in for the WebRTC media engine's org.tkwebrtc.PeerConnectionFactory: makes connections, local
// streams, sources and tracks of this stand-in.
package org.tkwebrtc;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class PeerConnectionFactory {
    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private final Options options;

    public static boolean initializeAndroidGlobals(Context context, boolean videoHwAcceleration) {
        initialized.set(context != null);
        return initialized.get();
    }

    public PeerConnectionFactory(Options options) {
        this.options = options != null ? options : new Options();
    }

    public PeerConnection createPeerConnection(MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public void dispose() {
    }
}
