/*
 * Wraps an ExoPlayer SimpleExoPlayer behind MediaPlayerListener for ".mp4" URLs.
 * createMediaPlayerByType leaves type at -1, and createMediaPlayer takes type 1 or 2. The type
 * picks the view, whether playback starts on its own, and which events reach OfflinePlayerBase.
 * createMp4MediaPlayer builds the player and attaches a local listener that forwards end, error,
 * seek, track and prepare events. It then prepares the source and binds the player to playerView.
 * startWindow, startPosition and startAutoPlay are saved by updateStartPosition on errors and
 * release, and are reset by clearStartPosition.
 */
package com.lanberio.widget.offplayer_base.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.duobei.android.exoplayer2.C;
import com.duobei.android.exoplayer2.ExoPlaybackException;
import com.duobei.android.exoplayer2.ExoPlayerFactory;
import com.duobei.android.exoplayer2.PlaybackParameters;
import com.duobei.android.exoplayer2.Player;
import com.duobei.android.exoplayer2.SimpleExoPlayer;
import com.duobei.android.exoplayer2.Timeline;
import com.duobei.android.exoplayer2.source.BehindLiveWindowException;
import com.duobei.android.exoplayer2.source.ExtractorMediaSource;
import com.duobei.android.exoplayer2.source.MediaSource;
import com.duobei.android.exoplayer2.source.TrackGroupArray;
import com.duobei.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.duobei.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.duobei.android.exoplayer2.trackselection.MappingTrackSelector;
import com.duobei.android.exoplayer2.trackselection.TrackSelection;
import com.duobei.android.exoplayer2.trackselection.TrackSelectionArray;
import com.duobei.android.exoplayer2.upstream.DataSource;
import com.duobei.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.duobei.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.duobei.android.exoplayer2.util.Util;
import com.lanberio.callback.MediaPlayerListener;
import com.lanberio.type.PlaybackMessage;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;
import com.lanberio.widget.offplayer_base.PlayerView;

public class Mp4MediaPlayer implements MediaPlayerListener {
    private SimpleExoPlayer mp4MediaPlayer = null;
    /**
     * Marks a player made through createMediaPlayerByType; that value selects a paused start and
     * the fullest event reporting.
     */
    private static final int INVALUE = -1;
    private Context context;
    private OfflinePlayerBase offlinePlayerBase;
    private int startWindow;
    private long startPosition;
    private boolean startAutoPlay;
    private PlayerView playerView;
    private MediaSource mediaSource;
    /**
     * Either INVALUE, 1 or 2; other values are refused by createMediaPlayer before a player
     * exists.
     */
    private int type = INVALUE;

    /**
     * Type 1 binds the main video container and type 2 the student container. A URL that is empty
     * or lacks ".mp4" leaves mp4MediaPlayer null, so the control methods do nothing.
     */
    @Override
    public void createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase, int type) throws Exception{
        this.context = context;
        this.offlinePlayerBase = offlinePlayerBase;
        this.type = type;
        if(type == 1) {
            playerView = (PlayerView) offlinePlayerBase.getVideoContainer();
        } else if (type == 2) {
            playerView = (PlayerView) offlinePlayerBase.getStudentVideoContainer();
        }else{
            throw new Exception("createMediaPlayer not support other type ");
        }
        if (!TextUtils.isEmpty(playUrl) && playUrl.contains(".mp4")) {
            createMp4MediaPlayer(playUrl);
        }
    }

    /**
     * Uses the main video container and keeps type at INVALUE.
     */
    @Override
    public void createMediaPlayerByType(Context context, @NonNull String playUrl, OfflinePlayerBase offlinePlayerBase) {
        this.context = context;
        this.offlinePlayerBase = offlinePlayerBase;
        playerView = (PlayerView) offlinePlayerBase.getVideoContainer();
        if (!TextUtils.isEmpty(playUrl) && playUrl.contains(".mp4")) {
            createMp4MediaPlayer(playUrl);
        }
    }

    /**
     * Builds an adaptive track selector with default parameters and a bandwidth meter; the
     * listener below keeps the selector to check codec support.
     */
    private void createMp4MediaPlayer(final String playUrl) {
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        clearStartPosition();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);
        mp4MediaPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        // A type -1 player waits for start(); types 1 and 2 play as soon as they are ready.
        if(type == INVALUE) {
            mp4MediaPlayer.setPlayWhenReady(false);
        }else{
            mp4MediaPlayer.setPlayWhenReady(true);
        }
        // Declared inside the method so it can use playUrl and trackSelector; each rebuild adds a
        // new instance to the new player.
        class PlayerEventListener extends Player.DefaultEventListener {
            /**
             * 判断跳转是否调转到新进程
             * @param e ExoPlaybackException
             * @return true 表示直播重新连接并跳转到新进程
             */
            private boolean isBehindLiveWindow(ExoPlaybackException e) {
                // Only source errors are checked; the loop walks the cause chain and returns true
                // if any cause is a BehindLiveWindowException.
                if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                    return false;
                }
                Throwable cause = e.getSourceException();
                while (cause != null) {
                    if (cause instanceof BehindLiveWindowException) {
                        return true;
                    }
                    cause = cause.getCause();
                }
                return false;
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On STATE_ENDED, type -1 calls setPlayComplete(), type 2 calls
                // setPlayComplete(type), and type 1 reports nothing.
                if (playbackState == Player.STATE_ENDED) {
                    //播放结束
                    if(type == INVALUE) {
                        Mp4MediaPlayer.this.offlinePlayerBase.setPlayComplete();
                    }else if(type == 2){
                        Mp4MediaPlayer.this.offlinePlayerBase.setPlayComplete(type);
                    }
                    LogUtils.d("TYPE_LOCAL_MP4 : ", "onPlayerStateChanged: playWhenReady " + playWhenReady + ",playbackState:" + playbackState);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                //当前时间轴中触发位置不连续。
                if (mp4MediaPlayer.getPlaybackError() != null) {
                    updateStartPosition();
                }
                LogUtils.d("TYPE_LOCAL_MP4 : ", "onPositionDiscontinuity reason:" + reason);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                //播放时发生错误
                if (isBehindLiveWindow(error)) {
                    //直播跳转新进程
                    Mp4MediaPlayer.this.clearStartPosition();
                    Mp4MediaPlayer.this.mp4MediaPlayer.release();
                    Mp4MediaPlayer.this.createMp4MediaPlayer(playUrl);
                } else {
                    Mp4MediaPlayer.this.updateStartPosition();
                }
                // Errors reach the base, with code 276, only for type -1 players.
                if (offlinePlayerBase != null && type == INVALUE) {
                    offlinePlayerBase.handleEvent(error, 276);
                }
                LogUtils.d("TYPE_LOCAL_MP4 : ", "onPlayerError: onPositionDiscontinuity ExoPlaybackException:" + error);
            }

            @Override
            public void onSeekProcessed() {
                super.onSeekProcessed();
                // The seek event is queued only for type -1 players.
                if(type == INVALUE) {
                    offlinePlayerBase.sendEvent2Quece(PlaybackMessage.ON_SEEK_EVENT);
                }
                LogUtils.d("TYPE_LOCAL_MP4 : ", "onSeekProcessed: seek");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                //通道变化时回调
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Unsupported video and unsupported audio are each reported with code 276 for
                    // any type, so a file can raise both.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS && Mp4MediaPlayer.this.offlinePlayerBase != null) {
                        //判断当前视频编码是否支持
                        Mp4MediaPlayer.this.offlinePlayerBase.handleEvent(new Exception("不支持视频"), 276);
                    }

                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS && Mp4MediaPlayer.this.offlinePlayerBase != null) {
                        //判断当前音频编码是否支持
                        Mp4MediaPlayer.this.offlinePlayerBase.handleEvent(new Exception("不支持音频"), 276);
                    }
                }
                LogUtils.d("TYPE_LOCAL_MP4 : ", "onTracksChanged:");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                super.onTimelineChanged(timeline, manifest, reason);
                // When the source is prepared, type -1 calls onPreareState and type 2 calls
                // onStudentPreareState. The view is made visible for every type.
                if (reason == Player.TIMELINE_CHANGE_REASON_PREPARED) {
                    if(type == INVALUE) {
                        offlinePlayerBase.onPreareState();
                    }else if(type == 2){
                        offlinePlayerBase.onStudentPreareState(type);
                    }
                    if(playerView != null){
                        playerView.setVisibility(View.VISIBLE);
                    }
                }
                LogUtils.d("TYPE_LOCAL_MP4 : ", "onTimelineChanged:reason : " + reason);
            }
        }
        mp4MediaPlayer.addListener(new PlayerEventListener());

        mediaSource = buildMediaSource(Uri.parse(playUrl));//创建资源加载类
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            mp4MediaPlayer.seekTo(startWindow, startPosition);
        }
        // The second prepare argument is the negation of haveStartPosition. The third is false for
        // type -1 and true for types 1 and 2.
        if(type == INVALUE) {
            mp4MediaPlayer.prepare(mediaSource, !haveStartPosition, false);
        }else{
            mp4MediaPlayer.prepare(mediaSource, !haveStartPosition, true);
        }
        // The only place the view gets the player, so it must be set before this runs.
        playerView.setPlayer(mp4MediaPlayer);
    }

    private void clearStartPosition() {
        // The UNSET constants mean no saved position.
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    private void updateStartPosition() {
        if (mp4MediaPlayer != null) {
            startAutoPlay = mp4MediaPlayer.getPlayWhenReady();
            startWindow = mp4MediaPlayer.getCurrentWindowIndex();
            // Negative content positions are clamped, so the saved position is never below 0.
            startPosition = Math.max(0, mp4MediaPlayer.getContentPosition());
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Each call makes a user agent with a random number in [0, 10000), so the string differs
        // between sources.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,Util.getUserAgent(context, "duobei:" + Math.random() * 10000.0));
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        return videoSource;
    }

    @Override
    public void seek(long playTime) {
        if (mp4MediaPlayer != null) {
            // playTime is passed unchanged to ExoPlayer's millisecond seekTo, unlike
            // AmrMediaPlayer, which multiplies it by 1000.
            mp4MediaPlayer.seekTo(playTime);
        }
    }

    @Override
    public void start() {

        if (mp4MediaPlayer != null) {
            mp4MediaPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        // Both stop and pause only clear playWhenReady; the media and position stay loaded, so
        // start resumes.
        if (mp4MediaPlayer != null) {
            mp4MediaPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void pause() {
        if (mp4MediaPlayer != null) {
            mp4MediaPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {

        if (mp4MediaPlayer != null) {
            // The position is saved before stopping with reset. The player and source are then
            // released and nulled, so later calls do nothing.
            updateStartPosition();
            mp4MediaPlayer.stop(true);
            mp4MediaPlayer.release();
            mp4MediaPlayer = null;
            mediaSource = null;
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (mp4MediaPlayer != null) {
            // The speed changes with the pitch kept at 1.0.
            mp4MediaPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1.0F));
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mp4MediaPlayer != null) {
            // SimpleExoPlayer takes one volume, so only leftVolume is applied and rightVolume is
            // ignored.
            mp4MediaPlayer.setVolume(leftVolume);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mp4MediaPlayer != null) {
            return mp4MediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void reset() {
        if (mp4MediaPlayer != null) {
            // Stops with a reset but keeps the instance, unlike release; after this, start does
            // not replay without a new prepare.
            mp4MediaPlayer.stop(true);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mp4MediaPlayer != null) {
            return mp4MediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setVideoVideoContainer(FrameLayout container) {
        // The container must be a PlayerView or the cast throws. It is bound only when a player is
        // next built, not to the current one.
        playerView = (PlayerView) container;
    }
}
