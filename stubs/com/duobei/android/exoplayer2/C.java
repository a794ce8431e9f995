/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2;

public final class C {
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
