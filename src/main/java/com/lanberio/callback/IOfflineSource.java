package com.lanberio.callback;

/**
 * Answers which room id (video or audio) a downloaded class uses.
 */
public interface IOfflineSource {
    void getVideoOrAudioRoomId(String[] roomIds, boolean success);
}
