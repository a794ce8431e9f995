package com.lanberio.callback;

/**
 * Show or hide a video window: roleType 1 teacher, 2 student.
 */
public interface VideoCallback {
    void showvideo(int roleType);

    void hidenVideo(int roleType);
}
