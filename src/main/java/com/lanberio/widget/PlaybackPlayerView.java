/*
 * Player view that keeps up to two outside seek bars on a 0..500 scale and registers the attached
 * PlaybackPlayer as their change listener. It can also reset the bars and clear the whiteboard
 * when playback ends, and blank the slide image.
 */
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanberio.player.PlaybackPlayer;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.player.base.BasePlayerView;

public class PlaybackPlayerView extends BasePlayerView {

    private SeekBar mSeekBar;
    private SeekBar mLanSeekBar;

    PlaybackPlayer mPlaybackPlayer;
    public boolean speed = false;
    private boolean isopenvideo = true;
    @Override
    public void setPlayer(BasePlayer player) {
        // The player must be a PlaybackPlayer; any other type throws ClassCastException.
        mPlaybackPlayer = (PlaybackPlayer) player;
    }


    public PlaybackPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackPlayerView(Context context) {
        this(context, null);
    }

    /**
     * 播放结束，清空白板，重置SeekBar
     */
    public void playFinish() {
        // The whiteboard is cleared through the inherited draw callback, and both bars go back to
        // 0.
        if (drawViewCallback != null)
            drawViewCallback.drawclean();
        if (mSeekBar != null)
            mSeekBar.setProgress(0);
        if (mLanSeekBar != null)
            mLanSeekBar.setProgress(0);

    }


    /**
     * @param progress SeekBar 时间进度
     */
    public void setSeekProgress(int progress) {
        // progress is on the 0..500 scale that the setters below establish.
        if (mSeekBar != null)
            mSeekBar.setProgress(progress);
        if (mLanSeekBar != null)
            mLanSeekBar.setProgress(progress);
    }
    /**
     * @param mOutSeekbar add outSeekBar can drag seek play time audio and video
     */
    public void setOutSeekbar(SeekBar mOutSeekbar) {
        this.mSeekBar = mOutSeekbar;
        // The bar must not be null. setPlayer has to be called first, or no listener is attached.
        mSeekBar.setMax(500);
        if (mPlaybackPlayer != null)
            mSeekBar.setOnSeekBarChangeListener(mPlaybackPlayer);
    }
    public void setLanSeekBar(SeekBar mOutSeekbar) {
        this.mLanSeekBar = mOutSeekbar;
        mLanSeekBar.setMax(500);
        if (mPlaybackPlayer != null)
            mLanSeekBar.setOnSeekBarChangeListener(mPlaybackPlayer);
    }
    /*
    * clears the ppt page image
    * */
    public void setNoPPt() {
        if (pptPageCallback != null)
            pptPageCallback.getPPTView().setImageBitmap(null);
    }
    public void setisOpenVideo(boolean iso){
        isopenvideo = iso;
    }
}
