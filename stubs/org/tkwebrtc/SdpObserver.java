// Stand-in for the WebRTC media engine's org.tkwebrtc.SdpObserver.
package org.tkwebrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
