// Stand-in for the WebRTC media engine's org.tkwebrtc.CameraEnumerationAndroid: names the device's
// cameras from android.hardware.Camera as "Camera <n>, Facing <front|back>, Orientation <deg>".
package org.tkwebrtc;

import android.hardware.Camera;

public class CameraEnumerationAndroid {

    public static String[] getDeviceNames() {
        int n = Camera.getNumberOfCameras();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = getDeviceName(i);
        }
        return names;
    }

    public static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            return null;
        }
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    public static String getNameOfFrontFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static String getNameOfBackFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static String getNameOfDevice(int facing) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                continue;
            }
            if (info.facing == facing) {
                return getDeviceName(i);
            }
        }
        return null;
    }
}
