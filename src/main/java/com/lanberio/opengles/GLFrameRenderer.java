/*
 * Renders decoded video frames on a GLSurfaceView, either as separate Y, U and V planes or as one
 * RGB buffer, chosen at construction. A producer calls update(w, h) to set the frame size.
 * update(bufferY, bufferU, bufferV, rgb) then copies each frame into byte arrays, queues it and
 * requests a render. onDrawFrame, on the GL thread, polls the queue and hands the data to the
 * GLProgramBase, redrawing the last frame when the queue is empty. Both frame methods are
 * synchronized on the renderer, so a copy and a draw never overlap.
 */
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanberio.callback.OpenglSupport;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView mTargetSurface;
    private GLProgramBase prog;

    private int mScreenWidth, mScreenHeight;
    private int mVideoWidth, mVideoHeight;

    private VideoBean lastVideoFrame;
    private ConcurrentLinkedQueue<VideoBean> byteBuffersQueue;
    private byte[] yBytes;
    private byte[] uBytes;
    private byte[] vBytes;
    private byte[] rgbBytes;
    public Context context;
    /**
     * Remembered buffer limits; each array is reallocated only when its incoming buffer's limit
     * changes.
     */
    private int olddatalength = 0;
    private int olddatalengthY = 0;
    private int olddatalengthU = 0;
    private int olddatalengthV = 0;
    /**
     * Once the queue holds more than this, every pending frame is dropped, so a slow GL thread
     * jumps to new frames instead of falling further behind.
     */
    private final int MAX_STORE_FRAMES = 20;
    private boolean useRGB;

    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm, boolean useRGB) {
        mTargetSurface = surface;
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        this.useRGB = useRGB;
        byteBuffersQueue = new ConcurrentLinkedQueue<VideoBean>();

        if (!useRGB) {
            // GLProgram accepts 0 to 4 and throws for anything else.
            this.prog = new GLProgram(0);
        } else {
            this.prog = new GLprogramRGB(0);
        }
    }

    public void setOpenglSupport(OpenglSupport mOpenglSupport) {
        prog.setOpenglSupport(mOpenglSupport);
    }

    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm) {
        this(surface, dm, false);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceCreated");
        // A new surface comes with a new GL context, so queued and last frames are dropped and the
        // program is released and rebuilt for it.
        release();
        prog.release();
        prog.buildProgram();
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: buildProgram done");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceChanged: width: " + width + ",height : " + height);
        renderLastFrame(width, height);
    }

    public void setWidth_Height(int width, int height) {
        // Like every GLES20 call, this needs the GL context current, so it must run on the GL
        // thread.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    synchronized public void onDrawFrame(GL10 gl) {
        VideoBean newFrameBean;
        if (useRGB) {
            //优先取新缓存的数据,有数据就显示,没数据就用上次的数据
            newFrameBean = byteBuffersQueue.poll();
            //取到的新数据不为空 就缓存,显示用的lastVideoFrame 就是新frame
            if (newFrameBean != null) {
                lastVideoFrame = newFrameBean;
            } else {
                newFrameBean = lastVideoFrame;//取不到新数据,就用上次的lastVideoFrame 显示
            }

            if (newFrameBean != null && newFrameBean.rgbBuffer != null) {
                // Rewinds because the same bean is drawn again whenever no new frame has arrived.
                newFrameBean.rgbBuffer.position(0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.buildTextures(newFrameBean.rgbBuffer, newFrameBean.width, newFrameBean.height);
                prog.drawFrame();
            }
        } else {
            newFrameBean = byteBuffersQueue.poll();
            if (newFrameBean != null) {
                lastVideoFrame = newFrameBean;
            } else {
                newFrameBean = lastVideoFrame;
            }
            // Unlike the RGB path, the YUV path clears on every draw, so with no frame yet the
            // surface shows black.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (newFrameBean != null && newFrameBean.yBuffer != null) {
                prog.buildTextures(newFrameBean.yBuffer, newFrameBean.uBuffer, newFrameBean.vBuffer, newFrameBean.width, newFrameBean.height);
                prog.drawFrame();
            }
        }
    }

    public void update(int w, int h) {
        if (w > 0 && h > 0) {
            if (mVideoWidth != w || mVideoHeight != h) {
                if (mScreenWidth > 0 && mScreenHeight > 0) {
                    // New program buffers are created on a size change only once the screen size
                    // is known.
                    this.prog.createBuffers();
                }
                if (w != mVideoWidth || h != mVideoHeight) {
                    this.mVideoWidth = w;
                    this.mVideoHeight = h;
                    // Queued frames hold data of the old size, so they are discarded.
                    byteBuffersQueue.clear();
                }
            }
        }
    }

    synchronized public void update(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, ByteBuffer rgb) {

        // Frames that arrive before the program is built are dropped.
        if (prog.initScuuesss()) {
            // Overflow clears the whole backlog, not just the oldest frame.
            if (byteBuffersQueue.size() > MAX_STORE_FRAMES) {
                byteBuffersQueue.clear();
            }
            if (!useRGB) {
                // Arrays keep their size until a buffer's limit changes; e.g. a 640x480 frame
                // gives 307200 Y bytes and 76800 bytes each for U and V. ByteBuffer.wrap shares
                // the array, so every bean queued since the last reallocation points at the same
                // bytes.
                if (yBytes == null || olddatalengthY != bufferY.limit()) {
                    olddatalengthY = bufferY.limit();
                    yBytes = new byte[bufferY.limit()];
                }

                if (uBytes == null || olddatalengthU != bufferU.limit()) {
                    olddatalengthU = bufferU.limit();

                    uBytes = new byte[bufferU.limit()];
                }

                if (vBytes == null || olddatalengthV != bufferV.limit()) {
                    olddatalengthV = bufferV.limit();
                    vBytes = new byte[bufferV.limit()];
                }

                // get() copies from each buffer's position and advances it, and throws if fewer
                // bytes remain than the array holds.
                bufferY.get(yBytes);
                bufferU.get(uBytes);
                bufferV.get(vBytes);

                VideoBean videoBean = new VideoBean();
                videoBean.yBuffer = ByteBuffer.wrap(yBytes);
                videoBean.uBuffer = ByteBuffer.wrap(uBytes);
                videoBean.vBuffer = ByteBuffer.wrap(vBytes);
                // The size comes from the last update(w, h) call, not from the buffers, so that
                // call must come first.
                videoBean.height = mVideoHeight;
                videoBean.width = mVideoWidth;
                boolean addSuccess = byteBuffersQueue.offer(videoBean);
                if (addSuccess) {
                    mTargetSurface.requestRender();
                }
            } else {
                // In RGB mode, frames are taken only while the surface is visible.
                if (mTargetSurface.getVisibility() == View.VISIBLE) {
                    if (rgbBytes == null || olddatalength != rgb.limit()) {
                        olddatalength = rgb.limit();
                        rgbBytes = new byte[olddatalength];
                    }
                    rgb.get(rgbBytes);
                    ByteBuffer mBuffer = ByteBuffer.wrap(rgbBytes);
                    VideoBean videoBean = new VideoBean();
                    videoBean.rgbBuffer = mBuffer;
                    videoBean.height = mVideoHeight;
                    videoBean.width = mVideoWidth;
                    boolean addSuccess = byteBuffersQueue.offer(videoBean);
                    if (addSuccess)
                        mTargetSurface.requestRender();
                }
            }
        }
    }

    public boolean isInitSuccess() {
        return prog.initScuuesss();
    }

    public void release() {
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
        }
        if (lastVideoFrame != null) {
            lastVideoFrame = null;
        }
    }

    public void releaseFinal() {
        // Final teardown: unlike release(), it also drops the queue itself and the RGB array, and
        // it releases the program.
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
            byteBuffersQueue = null;
        }
        if (rgbBytes != null) {
            rgbBytes = null;
        }
        if (lastVideoFrame != null) {
            lastVideoFrame = null;
        }
        if (prog != null) {
            prog.release();
        }
    }


    /**
     * Called from onSurfaceChanged. If a last frame is held, it is fed back through update so it
     * is drawn again, and then the viewport is set to the new surface size.
     */
    private void renderLastFrame(int width, int height) {
        //如果没有,显示最近一帧
        if (lastVideoFrame != null) {
            if (mTargetSurface != null) {
                mTargetSurface.onResume();
            }
            update(lastVideoFrame.yBuffer, lastVideoFrame.uBuffer, lastVideoFrame.vBuffer, lastVideoFrame.rgbBuffer);
        }
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * One queued frame: Y, U and V buffers in YUV mode or rgbBuffer in RGB mode, with the video
     * size stamped at enqueue.
     */
    class VideoBean {
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public ByteBuffer rgbBuffer;
        public int width;
        public int height;
    }
}
