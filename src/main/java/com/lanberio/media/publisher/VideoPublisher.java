/*
 * Captures NV21 camera preview frames with the legacy Camera API and passes each one, with an
 * orientation code, to a FrameCallback. startPublishVideo probes camera access and opens the
 * chosen camera. It then picks a preview size and frame-rate range, sets the display rotation, and
 * starts preview into either the SurfaceView from setSurfaceView or an offscreen SurfaceTexture.
 * Frames arrive in onPreviewFrame in one buffer that is handed back to the camera after each
 * callback. Camera switches and preview changes stop and then restart capture.
 */
package com.lanberio.media.publisher;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class VideoPublisher implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "VideoPublisher";

    private Camera mCamera;

    // 回调
    private FrameCallback cb;

    private SurfaceView mCameraView;

    // 无预览视图时使用的离屏预览目标
    private SurfaceTexture mPreviewTexture;

    /**
     * The one preview buffer, sized for NV21: 320x240 gives 320*240*3/2 = 115200 bytes.
     */
    private byte[] buffer;

    private Context mcontext;

    private static final int PREVIEWFPS = 15000;
    private int minWidth = 176;
    private int minHeight = 144;
    /**
     * These are static, so a size adopted by one start stays in effect for later starts and for
     * every instance.
     */
    public static int CURRENT_WIDTH = 320;
    public static int CURRENT_HEIGHT = 240;

    /**
     * setCameraDisplayOrientation fills this and getDisplayOrientation reads it, so
     * getDisplayOrientation must run after it.
     */
    private Camera.CameraInfo info;
    private WindowManager windowManager;
    // 默认使用id为1的摄像头。调用exchangeCamera(int cameraId)切换
    private int cameraId = 1;
    // 是否横屏
    private boolean isLand = true;

    private boolean ischange = false;

    //是否正在推流
    private boolean isPushing = false;

    /**
     * 视频采集回调
     */
    public interface FrameCallback {
        void onPreviewFrame(byte[] yuv, int size, int oration);

        void cameraOpenFail();
    }

    public VideoPublisher(Context context) {
        mcontext = context;
        windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 设置视频回调
     */
    public void setFrameCallback(FrameCallback cb) {
        this.cb = cb;
    }

    /**
     * 设置显示摄像头Surface（预览视频用）
     */
    public void setSurfaceView(final SurfaceView surfaceView) {
        // The view is stored and registered only when the posted task runs on its UI thread. A
        // startPublishVideo called right after may still see no view and preview offscreen.
        if (surfaceView != null) {
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    mCameraView = surfaceView;
                    mCameraView.setVisibility(SurfaceView.VISIBLE);
                    mCameraView.getHolder().addCallback(VideoPublisher.this);
                }
            });
        }
    }

    /**
     * 开始推送视频流
     */
    public synchronized void startPublishVideo() {
        if (mCamera != null) {
            return;
        }
        if (mCameraView != null) {
            mCameraView.post(new Runnable() {
                @Override
                public void run() {
                    if (mCameraView != null && mCameraView.getVisibility() == SurfaceView.GONE) {
                        mCameraView.setVisibility(SurfaceView.VISIBLE);
                    }
                }
            });
        }

        // The probe opens and releases a camera before the real one is opened, so the two never
        // hold the device at once.
        if (!checkPermission()) {
            return;
        }

        if (Camera.getNumberOfCameras() < 1) {
            return;
        }

        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = mCamera.getParameters();
            // Camera.Size equality compares width and height. When the current size is not in the
            // supported list, a size is chosen from the view's shape.
            Camera.Size size = mCamera.new Size(CURRENT_WIDTH, CURRENT_HEIGHT);
            boolean isCurrentSizeSupported = params.getSupportedPreviewSizes().contains(size);
            if (!isCurrentSizeSupported) {
                // 如果不支持、不是默认分辨率，使用相机设备支持的合适分辨率
                Camera.Size size1 = getExceptVideoSize();
                if (size1 != null) {
                    CURRENT_HEIGHT = size1.height;
                    CURRENT_WIDTH = size1.width;
                }
            }

            Log.e(TAG, "startPublishVideo: width=" + CURRENT_WIDTH + ",height=" + CURRENT_HEIGHT);
            params.setPreviewSize(CURRENT_WIDTH, CURRENT_HEIGHT);

            // 设置预览数据格式为NV21，android所有设备Preview下都兼容NV21编码。
            buffer = new byte[CURRENT_WIDTH * CURRENT_HEIGHT * 3 / 2];
            params.setPreviewFormat(ImageFormat.NV21);
            // An empty list of supported ranges makes the lookup throw, which lands in the catch
            // below.
            int[] preFpsRange = getSuperPreFpsRange(params);
            Log.e(TAG, "preFpsRange: " + preFpsRange[0] + " " + preFpsRange[1]);
            params.setPreviewFpsRange(preFpsRange[0], preFpsRange[1]);

            mCamera.addCallbackBuffer(buffer);
            // A rotation strictly between 0 and 180 maps to 90, and any other value maps to its
            // complement: 270 becomes 90, 180 stays 180, and 0 stays 0.
            int degrees = setCameraDisplayOrientation(cameraId); // 翻转角度
            if (degrees > 0 && degrees < 180) {
                mCamera.setDisplayOrientation(90);
            } else {
                mCamera.setDisplayOrientation(degrees == 0 ? 0 : 360 - degrees);
            }
            mCamera.setParameters(params);
        } catch (Exception e) {
            // Any setup failure tears down what was opened, so mCamera is null again and a later
            // start can retry.
            stopPublishVideo();
            e.printStackTrace();
            if (cb != null) {
                cb.cameraOpenFail();
            }
            return;
        }

        // Frames are delivered only into buffers queued with addCallbackBuffer, and onPreviewFrame
        // re-queues the single buffer after each frame.
        mCamera.setPreviewCallbackWithBuffer(this);

        try {
            if (mCameraView != null) {
                mCamera.setPreviewDisplay(mCameraView.getHolder());
            } else {
                // Without a view, the preview still needs a target, so an offscreen texture is
                // used; stopPublishVideo releases it.
                mPreviewTexture = new SurfaceTexture(0);
                mCamera.setPreviewTexture(mPreviewTexture);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        isPushing = true;
    }

    /**
     * 是否正在推流
     */
    public boolean isPushing() {
        return isPushing;
    }

    /**
     * 结束视频流推送
     */
    public synchronized void stopPublishVideo() {
        if (mCameraView != null) {
            mCameraView.post(new Runnable() {
                @Override
                public void run() {
                    if (mCameraView != null && mCameraView.getVisibility() == SurfaceView.VISIBLE) {
                        mCameraView.setVisibility(SurfaceView.GONE);
                    }
                }
            });
        }

        try {
            if (mCamera != null) {
                // The callback is cleared before stopping so no frame arrives during release.
                // isPushing is cleared even if release throws.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            if (mPreviewTexture != null) {
                mPreviewTexture.release();
                mPreviewTexture = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        isPushing = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Attaches the preview when the view's surface appears after the camera was opened.
        try {
            if (mCamera != null) {
                if (mCameraView != null) {
                    mCameraView.setVisibility(SurfaceView.VISIBLE);
                    mCamera.setPreviewDisplay(mCameraView.getHolder());
                    mCamera.startPreview();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        try {
            if (mCamera != null)
                mCamera.stopPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cb != null) {
            int oration = setCameraDisplayOrientation(cameraId);
            // The orientation code is built as text. A rotation of 0 gives 1; otherwise the code
            // is 360 minus the rotation with a 1 appended, so 90 gives 2701 and 270 gives 901.
            cb.onPreviewFrame(data, data.length, Integer.valueOf(oration == 0 ? "1" : (360 - oration + "1")));
        }
        // The same buffer is handed back for the next frame, so the callback must finish with the
        // data or copy it before returning.
        mCamera.addCallbackBuffer(buffer);
    }

    /**
     * Changes no camera setting: it refreshes info for cameraId and returns the rotation from
     * getDisplayOrientation, and callers apply it.
     */
    public int setCameraDisplayOrientation(int cameraId) {
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degress = getDisplayOrientation();
        return degress;
    }

    private int getDisplayOrientation() {
        if (windowManager == null) {
            return 0;
        }
        int degrees = 0;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Landscape worked case: a front camera with sensor orientation 270 on a display rotated
        // 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with orientation 90 at
        // rotation 0 gives 90, then 270.
        if (isLand) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (info.orientation + degrees) % 360;
                degrees = (360 - degrees) % 360;
            } else {
                degrees = (info.orientation - degrees + 360) % 360;
                degrees = (360 - degrees) % 360;
            }
        } else {
            // Portrait back camera: Java's % keeps the sign, so orientation 90 at rotation 270
            // gives -180, and (360+180)%360 = 180 brings it back into range.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                degrees = (info.orientation - degrees) % 360;
                degrees = (360 - degrees) % 360;
            } else {
                // Portrait front camera skips the second step and shifts by 180 instead:
                // orientation 270 at rotation 0 gives 450%360 = 90.
                degrees = (info.orientation - degrees + 180) % 360;
            }
        }
        return degrees;
    }

    /**
     * 设置画面是否是横屏
     */
    public void isLand(boolean pisland) {
        // The mode is stored first so the recomputed rotation uses it. If the camera is open, the
        // preview is rotated at once with the same mapping as startPublishVideo.
        isLand = pisland;
        try {
            if (mCamera != null) {
                int oration = setCameraDisplayOrientation(cameraId); // 设置相机翻转角度
                if (oration > 0 && oration < 180) {
                    mCamera.setDisplayOrientation(90);
                } else {
                    mCamera.setDisplayOrientation(oration == 0 ? 0 : 360 - oration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void exchangeCamera(int pcameraId) {
        cameraId = pcameraId;
        stopPublishVideo();
        startPublishVideo();
    }

    public void changePreview() {
        ischange = !ischange;
        stopPublishVideo();
        startPublishVideo();
    }

    /**
     * Needs mCameraView set and laid out, since its size is the target. Picks the supported size
     * within 0.1 of the view's width-to-height ratio whose height is nearest the view's height.
     * Example: for a 640x480 view, 320x240 and 640x480 both match 1.33, and 640x480 wins with a
     * height difference of 0. With no ratio match, the nearest height alone decides.
     */
    private Camera.Size getExceptVideoSize() {
        Camera.Size optimalSize = null;
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Parameters mParameters = mCamera.getParameters();
        List<Camera.Size> sizelist = mParameters.getSupportedPreviewSizes();
        int w = mCameraView.getWidth();
        int h = mCameraView.getHeight();
        double targetRatio = (double) w / h;
        int targetHeight = h;
        if (sizelist == null)
            return optimalSize;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizelist) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizelist) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 检查是否有摄像头权限
     */
    public boolean checkPermission() {
        // Camera.open with no id opens the first back-facing camera, so this tests that camera
        // whatever cameraId is. On failure it reports cameraOpenFail and returns false.
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (final Exception e) {
            isCanUse = false;
            if (cb != null) {
                cb.cameraOpenFail();
            }
        } finally {
            if (mCamera != null) {
                try {
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isCanUse;
    }

    /**
     * 尽量找到一个有符合要求的hz区间，实际取值为fps*1000。
     */
    private int[] getSuperPreFpsRange(Camera.Parameters parameters) {
        // An exact 15000-15000 range is returned at once. Otherwise the range whose maximum is
        // nearest 15000 wins, the earliest on ties. Example: [7000,30000] and [15000,20000] differ
        // by 15000 and 5000, so the second is returned.
        int[] resutfps = new int[2];
        int tempIndex = 0;
        int tempmin = Integer.MAX_VALUE;
        List<int[]> range = parameters.getSupportedPreviewFpsRange();
        for (int j = 0; j < range.size(); j++) {
            int[] r = range.get(j);
            for (int i = 0; i < r.length; i++) {
                if (r[0] == PREVIEWFPS && r[1] == PREVIEWFPS) {
                    resutfps[0] = r[0];
                    resutfps[1] = r[1];
                    return resutfps;
                }
                int result = Math.abs(r[1] - PREVIEWFPS);
                if (result < tempmin) {
                    tempmin = result;
                    tempIndex = j;
                }
            }
        }
        resutfps = range.get(tempIndex);
        return resutfps;
    }

    public int getPreViewWidth() {
        return CURRENT_WIDTH;
    }

    public int getPreViewHeight() {
        return CURRENT_HEIGHT;
    }

}
