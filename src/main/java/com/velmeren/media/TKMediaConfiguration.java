package com.velmeren.media;

/**
 * Media settings a room starts its engine with: the video size and rate it asks for, bandwidths in
 * kbps and codecs.
 */
public class TKMediaConfiguration {

    public enum NBMVideoCodec { VP8, VP9, H264 }

    public enum NBMAudioCodec { OPUS, ISAC }

    public static class NBMVideoFormat {
        public final int width;
        public final int heigth;
        public final double frameRate;

        public NBMVideoFormat(int width, int heigth, double frameRate) {
            this.width = width;
            this.heigth = heigth;
            this.frameRate = frameRate;
        }
    }

    private final NBMVideoFormat receiverVideoFormat;
    private final int videoBandwidth;
    private final NBMVideoCodec videoCodec;
    private final int audioBandwidth;
    private final NBMAudioCodec audioCodec;

    /** 320x240 at 15 fps, VP8 at 256 kbps, Opus at 32 kbps. */
    public TKMediaConfiguration() {
        this(new NBMVideoFormat(320, 240, 15), 256, NBMVideoCodec.VP8, 32, NBMAudioCodec.OPUS);
    }

    public TKMediaConfiguration(NBMVideoFormat receiverVideoFormat, int videoBandwidth, NBMVideoCodec videoCodec,
                                int audioBandwidth, NBMAudioCodec audioCodec) {
        this.receiverVideoFormat = receiverVideoFormat;
        this.videoBandwidth = videoBandwidth;
        this.videoCodec = videoCodec;
        this.audioBandwidth = audioBandwidth;
        this.audioCodec = audioCodec;
    }

    public NBMVideoFormat getReceiverVideoFormat() {
        return receiverVideoFormat;
    }

    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public NBMVideoCodec getVideoCodec() {
        return videoCodec;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public NBMAudioCodec getAudioCodec() {
        return audioCodec;
    }
}
