package com.velmeren.media;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.velmeren.room.TKVideoFrame;
import com.velmeren.utils.LooperExecutor;

import org.tkwebrtc.AudioSource;
import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.CameraEnumerationAndroid;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.VideoCapturer;
import org.tkwebrtc.VideoRenderer;
import org.tkwebrtc.VideoSource;
import org.tkwebrtc.VideoTrack;

/**
 * The local media: camera capturer, audio and video sources and tracks, and the constraints the
 * connections are made with.
 */
public class MediaResourceManager {
    private static final String TAG = "MediaResourceManager";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    public enum NBMCameraPosition { ANY, BACK, FRONT }

    private final TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;
    private final LooperExecutor executor;
    private final PeerConnectionFactory factory;
    private final Context context;
    private final FrameCallback frameCallback;

    private MediaConstraints pcConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;

    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoRenderer frameRenderer;
    private boolean videoSourceStopped = true;
    private NBMCameraPosition currentCameraPosition = NBMCameraPosition.ANY;

    public MediaResourceManager(TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters,
                                LooperExecutor executor, PeerConnectionFactory factory, Context context,
                                FrameCallback frameCallback) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.executor = executor;
        this.factory = factory;
        this.context = context;
        this.frameCallback = frameCallback;
        videoWidth = peerConnectionParameters.videoWidth;
        videoHeight = peerConnectionParameters.videoHeight;
        videoFps = peerConnectionParameters.videoFps;
    }

    public void createMediaConstraints() {
        pcConstraints = new MediaConstraints();
        // DTLS is needed to talk to browsers; loopback calls go without it.
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT,
                String.valueOf(!peerConnectionParameters.loopback)));

        audioConstraints = new MediaConstraints();
        if (peerConnectionParameters.noAudioProcessing) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }

        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(peerConnectionParameters.videoCallEnabled)));
    }

    public MediaConstraints getPcConstraints() {
        if (pcConstraints == null) {
            createMediaConstraints();
        }
        return pcConstraints;
    }

    public MediaConstraints getSdpMediaConstraints() {
        if (sdpMediaConstraints == null) {
            createMediaConstraints();
        }
        return sdpMediaConstraints;
    }

    /**
     * Makes the local audio track and, when video is on, the camera capturer and video track. Tracks
     * already made are kept, so calling it again changes nothing.
     */
    public void createLocalMediaStream(EglBase.Context renderEGLContext) {
        if (audioConstraints == null) {
            createMediaConstraints();
        }
        if (localAudioTrack == null) {
            audioSource = factory.createAudioSource(audioConstraints);
            localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            localAudioTrack.setEnabled(true);
        }
        if (peerConnectionParameters.videoCallEnabled && localVideoTrack == null) {
            String deviceName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
            videoCapturer = VideoCapturer.create(deviceName);
            currentCameraPosition = deviceName != null ? NBMCameraPosition.FRONT : NBMCameraPosition.ANY;
            videoSource = factory.createVideoSource(videoCapturer);
            localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
            localVideoTrack.setEnabled(true);
            if (frameCallback != null) {
                frameRenderer = new VideoRenderer(new VideoRenderer.Callbacks() {
                    @Override
                    public void renderFrame(VideoRenderer.I420Frame frame) {
                        frameCallback.onCaptureFrame(new TKVideoFrame(frame.width, frame.height, frame.yuvStrides,
                                frame.yuvPlanes, frame.rotationDegree));
                    }
                });
                localVideoTrack.addRenderer(frameRenderer);
            }
        }
    }

    public void startVideoSource() {
        if (videoCapturer != null && videoSourceStopped) {
            Log.d(TAG, "Restart video source.");
            videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
            videoSourceStopped = false;
        }
    }

    public void stopVideoSource() {
        if (videoCapturer != null && !videoSourceStopped) {
            Log.d(TAG, "Stop video source.");
            videoCapturer.stopCapture();
            videoSourceStopped = true;
        }
    }

    public AudioTrack getLocalAudioTrack() {
        return localAudioTrack;
    }

    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    /** Mutes the microphone track; it stays in the stream. */
    public void stopLocalAudioTrack() {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(false);
        }
    }

    public boolean getLocalVideoEnabled() {
        return localVideoTrack != null && localVideoTrack.enabled();
    }

    public boolean getLocalAudioEnabled() {
        return localAudioTrack != null && localAudioTrack.enabled();
    }

    public void setLocalAudioEnabled(boolean enable) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    /**
     * Moves the capturer to the camera facing that way, if the device has one.
     */
    public void selectCameraPosition(NBMCameraPosition position) {
        if (videoCapturer == null || position == currentCameraPosition || !hasCameraPosition(position)) {
            return;
        }
        String name = position == NBMCameraPosition.FRONT ? CameraEnumerationAndroid.getNameOfFrontFacingDevice()
                : position == NBMCameraPosition.BACK ? CameraEnumerationAndroid.getNameOfBackFacingDevice()
                : CameraEnumerationAndroid.getDeviceName(0);
        if (videoCapturer.selectDevice(name)) {
            currentCameraPosition = position;
        }
    }

    public void switchCamera() {
        if (videoCapturer != null && videoCapturer.switchCamera()) {
            currentCameraPosition = currentCameraPosition == NBMCameraPosition.FRONT ? NBMCameraPosition.BACK
                    : NBMCameraPosition.FRONT;
        }
    }

    public boolean hasCameraPosition(NBMCameraPosition position) {
        int wanted = position == NBMCameraPosition.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (position == NBMCameraPosition.ANY) {
                return true;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return true;
            }
        }
        return false;
    }

    public String[] getDeviceNames() {
        return CameraEnumerationAndroid.getDeviceNames();
    }

    /**
     * Takes effect on the running capture at once, and on any later start.
     */
    public void setVideoProfile(int width, int height, int maxFps) {
        videoWidth = width;
        videoHeight = height;
        videoFps = maxFps;
        if (videoCapturer != null && !videoSourceStopped) {
            videoCapturer.changeCaptureFormat(width, height, maxFps);
        }
    }

    public void close() {
        stopVideoSource();
        if (localVideoTrack != null && frameRenderer != null) {
            localVideoTrack.removeRenderer(frameRenderer);
        }
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        localVideoTrack = null;
        localAudioTrack = null;
        frameRenderer = null;
    }
}
