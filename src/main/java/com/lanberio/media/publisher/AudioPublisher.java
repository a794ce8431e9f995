/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a worker thread and hands it to an
 * AudioCallback. startPublishAudio starts the worker, which first probes microphone access with a
 * throwaway MediaRecorder. The worker then opens an AudioRecord and loops on read until
 * stopPublishAudio interrupts it. Read errors and exceptions report AudioOPenFail and release the
 * recorder through stopMuc.
 */
package com.lanberio.media.publisher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

public class AudioPublisher {
    private static final int SAMPLERATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final String TAG = "AudioPublisher";
    private static final int PUSH_AUDIO_LENGTH = 640;

    private Thread aworker;

    /**
     * The read loop runs only while this is true and the thread is not interrupted.
     */
    private boolean aloop = false;
    private AudioRecord mic;

    private AudioCallback audioCallback;

    /**
     * 音频采集回调
     */
    public interface AudioCallback {
        void onGetPcmFrame(byte[] data, int size);

        void AudioOPenFail();
    }

    /**
     * 设置音频采集回调
     */
    public void setAudioCallback(AudioCallback cb) {
        audioCallback = cb;
    }

    /**
     * <p>Description: 开始推送音频流</p>
     */
    public synchronized void startPublishAudio() {
        // Each call builds a new worker; startAudio returns at once in that worker if mic is still
        // open.
        aworker = new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                startAudio();
            }
        });
        aloop = true;
        aworker.start();
    }

    /**
     * <p>Description: 启动音频录制</p>
     */
    private void startAudio() {
        if (mic != null) {
            return;
        }

        if (!checkAudioPermission()) {
            return;
        }

        try {
            // On KitKat and older, the buffer is the platform minimum and each read is cut into
            // 640-byte frames. Newer versions read straight into a 640-byte buffer, which holds 20
            // ms of audio.
            int bufferSize = PUSH_AUDIO_LENGTH;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                bufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNEL, AUDIOFORMAT);
            }
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE,
                    CHANNEL, AUDIOFORMAT, bufferSize);

            mic.startRecording();
            byte[] pcmBuffer = new byte[bufferSize];

            while (aloop && !Thread.interrupted()) {
                int size = mic.read(pcmBuffer, 0, pcmBuffer.length);
                // Any of these three error codes ends capture. With a callback set, the callback
                // is told of the failure and the recorder is released.
                if (size == AudioRecord.ERROR_INVALID_OPERATION
                        || size == AudioRecord.ERROR_BAD_VALUE
                        || size == AudioRecord.ERROR) {
                    if (audioCallback != null) {
                        audioCallback.AudioOPenFail();
                        stopMuc();
                    }
                    return;
                }
                if (audioCallback != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // 按固定长度分段推送
                        for (int i = 0; i <= size - PUSH_AUDIO_LENGTH; i += PUSH_AUDIO_LENGTH) {
                            // Only whole 640-byte frames are sent: a 1500-byte read yields two
                            // frames, and the last 220 bytes are not delivered.
                            byte[] tempData = Arrays.copyOfRange(pcmBuffer, i, i + PUSH_AUDIO_LENGTH);
                            audioCallback.onGetPcmFrame(tempData, tempData.length);
                        }
                    } else {
                        // The callback gets the reused read buffer itself, which the next read
                        // overwrites, so it must copy what it keeps; the length passed is
                        // bufferSize, 640.
                        audioCallback.onGetPcmFrame(pcmBuffer, bufferSize);
                    }
                }
            }

        } catch (Exception e) {
            // Setup or read exceptions release the recorder before the failure is reported, so a
            // later start can open a new one.
            e.printStackTrace();
            stopMuc();
            if (audioCallback != null) {
                audioCallback.AudioOPenFail();
            }
        }
    }

    /**
     * <p>Description: 是否正在推流</p>
     */
    public boolean isPushing() {
        // True from start until stopPublishAudio clears the reference, even if the worker has
        // already ended after an error.
        return aworker != null;
    }

    /**
     * <p>Description: 结束音频流推送</p>
     */
    public synchronized void stopPublishAudio() {
        if (aworker != null) {
            // The interrupt makes the loop's Thread.interrupted check fail, and join waits for the
            // worker to leave before the recorder is released below.
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                aworker.interrupt();
            }
            aworker = null;
        }
        stopMuc();
    }

    /**
     * <p>Description: 结束音频录制</p>
     */
    private void stopMuc() {
        if (mic != null) {
            // stop can throw IllegalStateException if recording never started. The finally block
            // still releases mic and clears it, so startAudio can open a new one.
            mic.setRecordPositionUpdateListener(null);
            try {
                mic.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (mic != null) {
                    mic.release();
                    mic = null;
                }
            }
        }
    }

    /**
     * 检查是否具有采集音频权限
     */
    private boolean checkAudioPermission() {
        // Probes microphone access by starting a MediaRecorder into a temp file; any failure
        // returns false and reports AudioOPenFail. Whatever the outcome, the recorder is stopped
        // and released with errors ignored, and the temp file is removed.
        boolean hasPermission = true;
        MediaRecorder mRecorder = null;
        File temfile = null;
        try {
            temfile = File.createTempFile("audioper", "has");
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(temfile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (final Exception ex) {
            hasPermission = false;
            if (audioCallback != null) {
                audioCallback.AudioOPenFail();
            }
        } finally {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (Exception e) {

                }
                try {
                    mRecorder.release();
                } catch (Exception e) {

                }
            }
            if (temfile != null && temfile.exists()) {
                temfile.delete();
            }

        }
        return hasPermission;
    }
}
