// Stand-in for the PLDroid player's PLOnInfoListener, which is not served here. The codes are the
// platform MediaPlayer's, which the PLVideoView stand-in passes on.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_UNKNOWN = 1;
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void onInfo(int what, int extra);
}
