/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2.trackselection;

/** The tracks a player selected; length counts them. */
public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
