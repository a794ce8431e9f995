package com.lanberio.callback;

import android.os.Message;

/**
 * Receives each message the player's main-looper handler delivers.
 */
public interface DBHandlerCallback {
    void handleMessage(Message msg);
}
