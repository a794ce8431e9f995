/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2.trackselection;

/**
 * Keeps what the player found in the prepared media: which track types it has and whether it can
 * play them.
 */
public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Set by the player once media is prepared (null when released). */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo info) {
        this.currentMappedTrackInfo = info;
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int videoSupport;
        private final int audioSupport;

        public MappedTrackInfo(int videoSupport, int audioSupport) {
            this.videoSupport = videoSupport;
            this.audioSupport = audioSupport;
        }

        public int getTypeSupport(int trackType) {
            if (trackType == com.duobei.android.exoplayer2.C.TRACK_TYPE_VIDEO) {
                return videoSupport;
            }
            if (trackType == com.duobei.android.exoplayer2.C.TRACK_TYPE_AUDIO) {
                return audioSupport;
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
