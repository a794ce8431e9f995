package com.lanberio.callback;

/**
 * Web courseware during playback.
 */
public interface WebPlaybackCallback {
    void loadSildUrl(String name, String url);

    void coursewareSeek(String pageId);

    void initClientStatusSet(String status);
}
