package com.zalnotra.interfaces;

/**
 * Result of RoomClient.joinRoom: 0 joined, otherwise the server's room-check code (4007 no such
 * room, 4110 the room needs a password and none was given, 4008 wrong password, 4103 room full,
 * ...), -1 when the server could not be reached and 101 when its answer could not be read.
 */
public interface JoinmeetingCallBack {
    void callBack(int nRet);
}
