// Stand-in for the LiteAV SDK's TXCloudVideoView (the player's and pusher's render view), which is not
// served here: a plain FrameLayout holding a SurfaceView that the TXVodPlayer stand-in draws into and
// the TXLivePusher stand-in shows as its camera preview.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private SurfaceView surfaceView;
    private boolean logDisabled;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The surface a player renders into, added on first use. */
    public SurfaceView getSurfaceView() {
        if (surfaceView == null) {
            surfaceView = new SurfaceView(getContext());
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return surfaceView;
    }

    public void disableLog(boolean disable) {
        logDisabled = disable;
    }

    public boolean isLogDisabled() {
        return logDisabled;
    }

    public void onResume() {
        if (surfaceView != null) {
            surfaceView.setVisibility(VISIBLE);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
        }
    }
}
