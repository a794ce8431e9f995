/*
 * Live-play container built on BasePlayerView that holds the surfaces for remote, GL-rendered and
 * local video, all handed in through setters rather than created here. It keeps the LivePlayer
 * given to setPlayer and links it to the inherited drawing view as its client callback. It also
 * tells the player about orientation changes, and a flag records whether video is to be opened.
 */
package com.lanberio.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.LivePlayer;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.player.base.BasePlayerView;

public class LivePlayerView extends BasePlayerView {

    private LocalVideoSurfaceView localVideoSurface;
    private SurfaceView mSurfaceView;
    private GLFrameSurface mDbSurfaceview;
    private LivePlayer mLivePlayer;

    public LivePlayerView(Context context) {
        this(context, null);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    @Override
    public void setPlayer(BasePlayer player) {
        // The player must be a LivePlayer, or the cast throws ClassCastException; the drawing view
        // is linked only if it already exists.
        mLivePlayer = (LivePlayer) player;
        if (null != mDuobeiNativeViewNew) {
            mDuobeiNativeViewNew.setClientCallback(mLivePlayer);
        }
    }

    public void setDbSurfaceview(GLFrameSurface mDbSurfaceview) {
        this.mDbSurfaceview = mDbSurfaceview;
    }

    public void setLocalVideoSurface(LocalVideoSurfaceView mLocalVideoSurface) {
        this.localVideoSurface = mLocalVideoSurface;
    }

    public LocalVideoSurfaceView getLocalVideoSurface() {
        return localVideoSurface;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (null != mLivePlayer) {
            // Any orientation other than landscape, portrait included, is reported as false, and
            // nothing happens before setPlayer has run.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLivePlayer.isLand(true);
            } else {
                mLivePlayer.isLand(false);
            }
        }
    }

    @Override
    public GLFrameSurface getDbSurfaceview() {
        return mDbSurfaceview;
    }

    public void setisOpenVideo(boolean isOpen) {
        isopenvideo = isOpen;
    }

    /**
     * Starts true, so video counts as open until setisOpenVideo(false) is called.
     */
    private boolean isopenvideo = true;

    public boolean getisopenVideo() {
        return isopenvideo;
    }
}
