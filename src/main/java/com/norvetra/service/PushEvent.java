/*
 * Carries the push connection state that PushReceiver posts on EventBus.
 */
package com.norvetra.service;

public class PushEvent {

    public boolean connected;

    public PushEvent(boolean mConnected) {
        connected = mConnected;
    }
}
