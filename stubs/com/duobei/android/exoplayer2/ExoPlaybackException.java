/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2;

import java.io.IOException;

/** A playback failure; TYPE_SOURCE when the media could not be read. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }
}
