package com.velmeren.room;

/**
 * A user in the room. role: 0 teacher, 1 assistant, 2 student. publishState: 0 none, 1 audio, 2 video,
 * 3 audio and video.
 */
public class RoomUser {
    public String peerId = "";
    public String nickName = "";
    public int role;
    public int publishState;
    public boolean disablevideo;
    public boolean disableaudio;
    public boolean hasVideo;
    public boolean hasAudio;
}
