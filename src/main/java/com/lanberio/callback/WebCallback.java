package com.lanberio.callback;

/**
 * Courseware drawn by a web page instead of slide images.
 */
public interface WebCallback {
    void loadslideurl(String name, String url, String addition);

    void sendclientStatusSet(String json);

    void sendclientBroadcastEvent(String event);

    void sendclientRetrieveStatus(String status);

    void sendWebMessage(String key, String message);
}
