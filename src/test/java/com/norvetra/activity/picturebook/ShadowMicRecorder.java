package com.norvetra.activity.picturebook;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's microphone for MediaRecorder: once started, the output file gets the AMR header and
 * then a 12.2 kbit/s frame for every 20 ms of the clock, written as the recorder is polled, so a
 * recording grows as it would on a device.
 */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowMediaRecorder {
    private String path;
    private long startedAt = -1;
    private long framesWritten;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = android.os.SystemClock.uptimeMillis();
        append("#!AMR\n".getBytes(), 0);
    }

    @Implementation
    protected int getMaxAmplitude() {
        writeFrames();
        return 12000;
    }

    @Implementation
    @Override
    protected void stop() {
        writeFrames();
        super.stop();
        startedAt = -1;
    }

    private void writeFrames() {
        if (startedAt < 0 || path == null) {
            return;
        }
        long due = (android.os.SystemClock.uptimeMillis() - startedAt) / 20;
        if (due > framesWritten) {
            byte[] frame = new byte[32];
            frame[0] = 0x3C;
            byte[] frames = new byte[(int) (due - framesWritten) * 32];
            for (int i = 0; i < frames.length; i += 32) {
                System.arraycopy(frame, 0, frames, i, 32);
            }
            append(frames, 0);
            framesWritten = due;
        }
    }

    private void append(byte[] data, int unused) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
