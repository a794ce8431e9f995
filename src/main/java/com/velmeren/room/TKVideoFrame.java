package com.velmeren.room;

import java.nio.ByteBuffer;

/**
 * One I420 video frame handed to the app: Y, U and V planes with their strides.
 */
public class TKVideoFrame {
    public final int width;
    public final int height;
    public final int[] strides;
    public final ByteBuffer[] planes;
    public final int rotation;

    public TKVideoFrame(int width, int height, int[] strides, ByteBuffer[] planes, int rotation) {
        this.width = width;
        this.height = height;
        this.strides = strides;
        this.planes = planes;
        this.rotation = rotation;
    }
}
