package com.lanberio.callback;

/**
 * The room policy moved the video window.
 */
public interface VideoPositionChange {
    void videoPositionChange(int position);
}
