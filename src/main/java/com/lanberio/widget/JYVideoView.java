package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A video window of the older API (setVideoView); video is now drawn on GLFrameSurface.
 */
public class JYVideoView extends SurfaceView {

    public JYVideoView(Context context) {
        super(context);
    }

    public JYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
