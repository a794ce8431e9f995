/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.duobei.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void setParameters(Parameters parameters) {
        if (parameters != null) {
            this.parameters = parameters;
        }
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static final class Parameters {
        private Parameters() {
        }
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }
}
