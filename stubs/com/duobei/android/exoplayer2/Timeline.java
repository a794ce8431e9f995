/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2;

/** The single item a player has prepared, with its duration. */
public class Timeline {
    private final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
