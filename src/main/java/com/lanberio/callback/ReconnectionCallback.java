package com.lanberio.callback;

/**
 * Connection state changes after the class started.
 */
public interface ReconnectionCallback {
    void reconnectedSuccess();

    void reconnecting();

    void reconnectError();

    void netIsFine();

    void netIsPoor();
}
