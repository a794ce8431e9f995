// Stand-in for the WebRTC media engine's org.tkwebrtc.VideoSource: passes its capturer's frames to the
// tracks made from it.
package org.tkwebrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    VideoSource(VideoCapturer capturer) {
        if (capturer != null) {
            capturer.source = this;
        }
    }

    void onFrame(VideoRenderer.I420Frame frame) {
        for (VideoTrack t : tracks) {
            t.deliver(frame);
        }
    }

    public void dispose() {
        tracks.clear();
    }
}
