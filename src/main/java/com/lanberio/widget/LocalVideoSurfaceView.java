/*
 * Layout that holds a single TextureView for local video, created in the constructor and centred
 * at a fixed 100 by 100 pixels. Callers get the texture view to render into and the layout itself
 * as its parent.
 */
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

public class LocalVideoSurfaceView extends RelativeLayout {

    private TextureView localVideoSurfaceView;
    private Context context;

    public TextureView getLocalVideoSurfaceView() {
        return localVideoSurfaceView;
    }

    public LocalVideoSurfaceView(Context context) {
        this(context, null);
    }

    public LocalVideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        localVideoSurfaceView = new TextureView(context);
        LayoutParams params = new LayoutParams(100, 100);
        localVideoSurfaceView.setLayoutParams(params);
        // The rule is added after setLayoutParams, but it goes on the same params object, so the
        // centring still applies.
        params.addRule(CENTER_IN_PARENT);
        addView(localVideoSurfaceView);
    }

    public View getLocalVideoParent() {
        // Returns this layout, the texture view's parent.
        return LocalVideoSurfaceView.this;
    }
}
