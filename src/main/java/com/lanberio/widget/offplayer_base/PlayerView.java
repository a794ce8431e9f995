package com.lanberio.widget.offplayer_base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.duobei.android.exoplayer2.SimpleExoPlayer;

/**
 * Container of an offline class's video: a surface the player draws its frames on.
 */
public class PlayerView extends FrameLayout {

    private SurfaceView surfaceView;

    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoSurfaceView(null);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
