// Stand-in for the WebRTC media engine's org.tkwebrtc.VideoTrack: while enabled, each frame from its
// source (a capturer, or the sending side of a connection) goes to every attached renderer and on to
// the matching track of each connected peer.
package org.tkwebrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();
    final List<VideoTrack> sinks = new CopyOnWriteArrayList<>();
    long framesDelivered;
    long bytesDelivered;
    int lastWidth;
    int lastHeight;

    VideoTrack(String id) {
        super(id, "video");
    }

    public void addRenderer(VideoRenderer renderer) {
        if (renderer != null && !renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    void deliver(VideoRenderer.I420Frame frame) {
        if (!enabled()) {
            return;
        }
        synchronized (this) {
            framesDelivered++;
            for (java.nio.ByteBuffer b : frame.yuvPlanes) {
                bytesDelivered += b.capacity();
            }
            lastWidth = frame.width;
            lastHeight = frame.height;
        }
        for (VideoRenderer r : renderers) {
            r.callbacks.renderFrame(frame);
        }
        for (VideoTrack sink : sinks) {
            sink.deliver(frame);
        }
    }
}
