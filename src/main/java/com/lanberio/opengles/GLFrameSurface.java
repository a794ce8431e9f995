/*
 * A GLSurfaceView that also carries a GLFrameRenderer and a RenderInfo record for callers to set
 * and read. It stores both without using either itself.
 */
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    private GLFrameRenderer mRender = null;
    private RenderInfo renderInfo = null;

    public GLFrameSurface(Context context){
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public GLFrameRenderer getOpenGLRender(){
        return mRender;
    }

    public void setOpenGLRender(GLFrameRenderer mRender){
        this.mRender = mRender;
    }

    public RenderInfo getRenderInfo(){
        return renderInfo;
    }

    public void setRenderInfo(RenderInfo renderInfo){
        this.renderInfo = renderInfo;
    }
    public static class RenderInfo{
        public int renderHandle;
        public String uid;
        public int roleType;
        /**
         * Width and height stay -1 until set, marking the size as unknown.
         */
        public int width = -1;
        public int height = -1;

        /**
         * Stores the render handle, user id string and role code as given, without checks.
         */
        public RenderInfo(int _renderHandle, String _uid,int _roletype){
            this.renderHandle = _renderHandle;
            this.uid = _uid;
            this.roleType = _roletype;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
