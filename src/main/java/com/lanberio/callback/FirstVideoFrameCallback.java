package com.lanberio.callback;

/**
 * The first frame of a video stream was drawn.
 */
public interface FirstVideoFrameCallback {
    void receiveVideoFirstFrame(int roleType, int videoHandle);
}
