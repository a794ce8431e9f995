/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2;

import android.content.Context;

import com.duobei.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
