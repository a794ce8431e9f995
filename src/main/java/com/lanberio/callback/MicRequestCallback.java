package com.lanberio.callback;

/**
 * The teacher opened or closed the student's microphone.
 */
public interface MicRequestCallback {
    void startSendMic();

    void closeMic();
}
