// Stand-in for the WebRTC media engine's org.tkwebrtc.MediaStream: a labelled set of audio and video
// tracks.
package org.tkwebrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public synchronized boolean addTrack(AudioTrack track) {
        if (track == null || audioTracks.contains(track)) {
            return false;
        }
        return audioTracks.add(track);
    }

    public synchronized boolean addTrack(VideoTrack track) {
        if (track == null || videoTracks.contains(track)) {
            return false;
        }
        return videoTracks.add(track);
    }

    public synchronized boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public synchronized boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }
}
