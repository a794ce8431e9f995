/*
 * Stand-in for the repackaged media player library com.duobei.android.exoplayer2 used by the
 * live-class SDK's offline player (Mp4MediaPlayer): only the members it calls. Playback is done by the
 * platform's android.media.MediaPlayer, and its state changes are reported to the listeners as the
 * library reports them (BUFFERING on prepare, READY when prepared, ENDED at the end, IDLE on stop).
 */
package com.duobei.android.exoplayer2;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.duobei.android.exoplayer2.source.ExtractorMediaSource;
import com.duobei.android.exoplayer2.source.MediaSource;
import com.duobei.android.exoplayer2.source.TrackGroupArray;
import com.duobei.android.exoplayer2.trackselection.MappingTrackSelector;
import com.duobei.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final MappingTrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    private android.media.MediaPlayer mediaPlayer;
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long pendingSeekMs = -1;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private ExoPlaybackException playbackError;
    private SurfaceHolder surfaceHolder;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    SimpleExoPlayer(Context context, MappingTrackSelector trackSelector) {
        this.context = context.getApplicationContext();
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        checkNotReleased();
        releaseMediaPlayer();
        if (resetPosition) {
            pendingSeekMs = -1;
        }
        playbackError = null;
        mediaSource = source;
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        mediaPlayer = mp;
        mp.setVolume(volume, volume);
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mp.setDisplay(surfaceHolder);
        }
        mp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer m) {
                if (m != mediaPlayer) {
                    return;
                }
                boolean hasVideo = m.getVideoWidth() > 0 && m.getVideoHeight() > 0;
                trackSelector.setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(
                        hasVideo ? MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS
                                : MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS,
                        MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS));
                if (pendingSeekMs >= 0) {
                    m.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                Timeline timeline = new Timeline(m.getDuration());
                for (EventListener l : listeners) {
                    l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                }
                for (EventListener l : listeners) {
                    l.onTracksChanged(new TrackGroupArray(hasVideo ? 2 : 1), new TrackSelectionArray(hasVideo ? 2 : 1));
                }
                setState(STATE_READY);
                if (playWhenReady) {
                    startPlatformPlayer();
                }
            }
        });
        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer m) {
                if (m == mediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer m) {
                if (m != mediaPlayer) {
                    return;
                }
                if (playbackState == STATE_ENDED) {
                    setState(STATE_READY);
                }
                for (EventListener l : listeners) {
                    l.onSeekProcessed();
                }
            }
        });
        mp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer m, int what, int extra) {
                if (m == mediaPlayer) {
                    fail(new IOException("media error " + what + "/" + extra));
                }
                return true;
            }
        });
        try {
            Map<String, String> headers = new HashMap<String, String>();
            if (source instanceof ExtractorMediaSource && ((ExtractorMediaSource) source).getDataSourceFactory() != null) {
                headers.put("User-Agent", ((ExtractorMediaSource) source).getDataSourceFactory().getUserAgent());
            }
            mp.setDataSource(context, source.getUri(), headers);
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new IOException(e));
        }
    }

    private void fail(IOException cause) {
        playbackError = ExoPlaybackException.createForSource(cause);
        releaseMediaPlayer();
        setState(STATE_IDLE);
        for (EventListener l : listeners) {
            l.onPlayerError(playbackError);
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void startPlatformPlayer() {
        if (mediaPlayer == null || playbackState != STATE_READY) {
            return;
        }
        mediaPlayer.start();
        applyPlaybackParameters();
    }

    private void applyPlaybackParameters() {
        if (mediaPlayer != null && playbackState == STATE_READY && Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                if (params == null) {
                    return;
                }
                params.setSpeed(playbackParameters.speed);
                params.setPitch(playbackParameters.pitch);
                boolean wasPlaying = mediaPlayer.isPlaying();
                mediaPlayer.setPlaybackParams(params);
                if (!wasPlaying && !playWhenReady && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (RuntimeException e) {
                // speed not supported by this source: keep playing at normal speed
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && playbackState == STATE_READY) {
            if (playWhenReady) {
                startPlatformPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Playing: asked to play, ready, and the platform player runs. */
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (positionMs < 0) {
            positionMs = 0;
        }
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
            for (EventListener l : listeners) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            }
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs >= 0 ? pendingSeekMs : 0;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        if (parameters != null) {
            playbackParameters = parameters;
            applyPlaybackParameters();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(surfaceCallback);
        }
        if (mediaPlayer != null) {
            boolean valid = surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid();
            mediaPlayer.setDisplay(valid ? surfaceHolder : null);
        }
    }

    /** Stops playback; with reset the prepared media is dropped too. */
    public void stop(boolean reset) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playWhenReady = false;
        releaseMediaPlayer();
        if (reset) {
            mediaSource = null;
            trackSelector.setCurrentMappedTrackInfo(null);
        }
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        released = true;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            android.media.MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player released");
        }
    }
}
