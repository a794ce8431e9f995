package com.velmeren.media;

import org.tkwebrtc.VideoRenderer;

/**
 * A VideoRenderer that keeps its callbacks, so the engine can tell which view it draws into.
 */
public class TKVideoRenderer extends VideoRenderer {
    private final VideoRenderer.Callbacks callbacks;

    public TKVideoRenderer(VideoRenderer.Callbacks callbacks) {
        super(callbacks);
        this.callbacks = callbacks;
    }

    public VideoRenderer.Callbacks getCallbacks() {
        return callbacks;
    }
}
