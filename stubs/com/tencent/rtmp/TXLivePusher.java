// Stand-in for the LiteAV SDK's TXLivePusher (a live pusher device: camera + live stream), which is
// not served here: the camera is a virtual one (front or back, as the config says) whose preview is
// the TXCloudVideoView's surface. Pushing to an rtmp:// address reports connected (1001) and push
// begun (1003), the codes RecorderActivity reads, then the net status
// every 2 s (the preview's size and the server's host; nothing is encoded and the stream carries no
// frames, so CPU, speeds, rates and frame rate read 0); any other address reports the disconnect
// event (-1307).
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1003;
    public static final int PUSH_ERR_NET_DISCONNECT = -1307;

    private static final int STATUS_INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String serverHost;

    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            b.putString("CPU_USAGE", "0%");
            b.putInt("VIDEO_WIDTH", previewView == null ? 0 : previewView.getWidth());
            b.putInt("VIDEO_HEIGHT", previewView == null ? 0 : previewView.getHeight());
            b.putInt("NET_SPEED", 0);
            b.putInt("NET_JITTER", 0);
            b.putInt("VIDEO_FPS", 0);
            b.putInt("AUDIO_BITRATE", 0);
            b.putInt("VIDEO_BITRATE", 0);
            b.putString("SERVER_IP", serverHost);
            ITXLivePushListener l = listener;
            if (l != null) {
                l.onNetStatus(b);
            }
            handler.postDelayed(this, STATUS_INTERVAL_MS);
        }
    };

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        view.getSurfaceView(); // the preview surface
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && previewView != null) {
            previewView.onDestroy();
        }
        previewView = null;
    }

    /** Starts pushing to the URL; 0 when it was accepted, -1 otherwise. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            postEvent(PUSH_ERR_NET_DISCONNECT, "not an rtmp address: " + url);
            return -1;
        }
        serverHost = Uri.parse(url).getHost();
        postEvent(PUSH_EVT_CONNECT_SUCC, "connected to " + serverHost);
        postEvent(PUSH_EVT_PUSH_BEGIN, "push begun from the " + (config.frontCamera ? "front" : "back") + " camera");
        handler.removeCallbacks(statusTask);
        handler.postDelayed(statusTask, STATUS_INTERVAL_MS);
        return 0;
    }

    public void stopPusher() {
        handler.removeCallbacks(statusTask);
        serverHost = null;
    }

    public void switchCamera() {
        config.frontCamera = !config.frontCamera;
    }

    private void postEvent(final int event, String msg) {
        final Bundle b = new Bundle();
        b.putString("EVT_MSG", msg);
        b.putLong("EVT_TIME", System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener l = listener;
                if (l != null) {
                    l.onPushEvent(event, b);
                }
            }
        });
    }
}
