package com.velmeren.media.entity;

/**
 * An ICE candidate as it travels through signalling.
 */
public class TKIceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public TKIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
