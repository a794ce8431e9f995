// Stand-in for the WebRTC media engine's org.tkwebrtc.SurfaceViewRenderer: a SurfaceView that takes
// I420 frames. There is no GL here, so it keeps the frame size, scaling and mirroring and reports the
// first frame and size changes to its RendererEvents, as the real renderer does.
package org.tkwebrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (this) {
            events = rendererEvents;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
        }
    }

    public void release() {
        synchronized (this) {
            events = null;
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents e;
        boolean first;
        boolean changed;
        synchronized (this) {
            e = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            changed = frame.width != frameWidth || frame.height != frameHeight || frame.rotationDegree != frameRotation;
            frameWidth = frame.width;
            frameHeight = frame.height;
            frameRotation = frame.rotationDegree;
        }
        if (e != null) {
            if (changed) {
                e.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
            }
            if (first) {
                e.onFirstFrameRendered();
            }
        }
    }
}
