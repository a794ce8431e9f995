package com.velmeren.media;

import com.velmeren.room.TKVideoFrame;

/**
 * Hears each frame the local camera captures, before it is encoded.
 */
public interface FrameCallback {
    void onCaptureFrame(TKVideoFrame frame);
}
