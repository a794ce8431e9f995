// Stand-in for the WebRTC media engine's camera capturer (org.tkwebrtc.VideoCapturer). A camera is a
// device, so this is a plain one: while capturing it produces blank (black) I420 frames of the asked
// size at the asked rate on its own thread and hands them to its VideoSource.
package org.tkwebrtc;

import java.nio.ByteBuffer;

public class VideoCapturer {
    private String deviceName;
    VideoSource source;
    private Thread thread;
    private volatile boolean running;
    private volatile int width;
    private volatile int height;
    private volatile int fps;

    private VideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    /** deviceName as CameraEnumerationAndroid names it; null takes the first camera. */
    public static VideoCapturer create(String deviceName) {
        if (deviceName == null) {
            String[] names = CameraEnumerationAndroid.getDeviceNames();
            deviceName = names.length > 0 ? names[0] : "Camera 0";
        }
        return new VideoCapturer(deviceName);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public synchronized void startCapture(int width, int height, int fps) {
        changeCaptureFormat(width, height, fps);
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    VideoSource s = source;
                    if (s != null) {
                        s.onFrame(blankFrame(VideoCapturer.this.width, VideoCapturer.this.height));
                    }
                    try {
                        Thread.sleep(1000L / Math.max(1, VideoCapturer.this.fps));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VideoCapturer");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void changeCaptureFormat(int width, int height, int fps) {
        this.width = width > 0 ? width : 640;
        this.height = height > 0 ? height : 480;
        this.fps = fps > 0 ? fps : 15;
    }

    public synchronized void stopCapture() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Moves to the next camera the device has, keeping the capture running. */
    public synchronized boolean switchCamera() {
        String[] names = CameraEnumerationAndroid.getDeviceNames();
        if (names.length < 2) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                deviceName = names[(i + 1) % names.length];
                return true;
            }
        }
        deviceName = names[0];
        return true;
    }

    public synchronized boolean selectDevice(String name) {
        if (name == null) {
            return false;
        }
        deviceName = name;
        return true;
    }

    public void dispose() {
        stopCapture();
        source = null;
    }

    private static VideoRenderer.I420Frame blankFrame(int w, int h) {
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        ByteBuffer y = ByteBuffer.allocate(w * h);
        ByteBuffer u = ByteBuffer.allocate(cw * ch);
        ByteBuffer v = ByteBuffer.allocate(cw * ch);
        for (int i = 0; i < cw * ch; i++) {
            u.put(i, (byte) 128);
            v.put(i, (byte) 128);
        }
        return new VideoRenderer.I420Frame(w, h, 0, new int[]{w, cw, cw}, new ByteBuffer[]{y, u, v});
    }
}
