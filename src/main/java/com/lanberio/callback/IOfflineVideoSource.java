package com.lanberio.callback;

/**
 * Answers whether a class has a video download.
 */
public interface IOfflineVideoSource {
    void containsVideo(boolean containsVideo);
}
