package com.lanberio.callback;

/**
 * The student's own camera preview is to be shown or closed.
 */
public interface DBLocalVideoCallback {
    void showLocalVideo();

    void closeLocalVideo();
}
