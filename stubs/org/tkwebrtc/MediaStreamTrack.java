// Stand-in for the WebRTC media engine's org.tkwebrtc.MediaStreamTrack: id, kind and the enabled switch.
package org.tkwebrtc;

public class MediaStreamTrack {
    private final String id;
    private final String kind;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }

    public void dispose() {
    }
}
