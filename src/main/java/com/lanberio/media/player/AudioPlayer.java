/*
 * Plays 16 kHz mono 16-bit PCM through an AudioTrack in stream mode. Callers push byte chunks into
 * a shared ConcurrentLinkedQueue with addAudioData, which also wakes a background PlayAudioThread.
 * That thread drains everything queued, joins it into one buffer and writes it to the track, and
 * it waits on a private lock while the queue is empty. startPlayer must run first to create the
 * track and the thread, and stopPlayer raises the volatile exit flag and joins the thread before
 * it releases the track.
 */
package com.lanberio.media.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.lanberio.common.DBYHelper;
import com.lanberio.util.log.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    private static final int DEFAULT_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    // 16K采样率
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    // 音道配置
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 播放模式:AudioTrack中有MODE_STATIC和MODE_STREAM两种分类。
    // STREAM的意思是由用户在应用程序通过write方式把数据一次一次得写到AudioTrack中。
    // 这个和我们在socket中发送数据一样，
    // 应用层从某个地方获取数据，例如通过编解码得到PCM数据，然后write到AudioTrack。
    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    //每次播放的音频长度
    private static final int DEFAULT_AUDIO_LENTH=640;
    /**
     * 是否已开始播放
     */
    private boolean mIsPlayStarted = false;
    /**
     * 播放线程退出标识
     */
    private volatile boolean mPlayThreadExitFlag = false;
    /**
     * Holds 640 until startPlayer replaces it with the platform minimum. 640 bytes is 320 16-bit
     * samples, or 20 ms at 16 kHz mono, and it is the chunk size the play thread copies.
     */
    private int mMinBufferSize = DEFAULT_AUDIO_LENTH;

    private PlayAudioThread mPlayAudioThread;
    private AudioTrack mAudioTrack;
    /**
     * Queue cap in chunks: at 20 ms per chunk, 20 chunks is about 400 ms of backlog before
     * addAudioData drops the whole queue.
     */
    private int audioLength = 20;
    private ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    private AudioManager audioManager=(AudioManager) DBYHelper.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

    public boolean startPlayer() {
        return startPlayer(DEFAULT_STREAM_TYPE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
    }

    /**
     * 开始播放音频
     */
    private boolean startPlayer(int streamType, int sampleRateInHz, int channelConfig, int audioFormat) {
        if (mIsPlayStarted) {
            return false;
        }
        //取得最小缓冲区
        mMinBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return false;
        }
        //创建AudioTrack
        mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, mMinBufferSize * 2, DEFAULT_PLAY_MODE);
        // The track gets twice the minimum buffer. If the platform cannot set it up, the track is
        // released and start fails with nothing left running.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
            return false;
        }

        //启动播放线程
        try {
            // stopPlayer leaves the exit flag set, so it is cleared before a new thread starts; if
            // a thread already exists, it is kept.
            if (mPlayAudioThread == null) {
                mPlayThreadExitFlag = false;
                mPlayAudioThread = new PlayAudioThread();
                mPlayAudioThread.start();
            }

        } catch (Exception e) {
            return false;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        mIsPlayStarted = true;
        return true;
    }

    /**
     * 取得最小缓冲区
     */
    public int getMinBufferSize() {
        return mMinBufferSize;

    }

    /**
     * 停止播放
     */
    public void stopPlayer() {
        //停止播放
        if (!mIsPlayStarted) {
            return;
        }
        // The flag is raised and the waiting thread is woken so it sees the flag. join then waits
        // for its last write to finish before the track below is stopped and released.
        if (mPlayAudioThread != null) {
            mPlayThreadExitFlag = true;
            // 唤醒等待数据的播放线程，使其退出
            mPlayAudioThread.notifyNewDataArrive();
            try {
                mPlayAudioThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mPlayAudioThread = null;
        }
        audioQueue.clear();
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    mAudioTrack.stop();
                } catch (IllegalStateException e) {
                    mAudioTrack.release();
                    e.printStackTrace();
                }
            }
            mAudioTrack.release();
            mAudioTrack = null;
            mIsPlayStarted = false;
        }
    }

    /**
     * Returns the queue length after adding, or 0 when the queue was reset. Example: with 19
     * chunks queued, the offer makes 20, which is not below audioLength, so all 20 are dropped and
     * 0 is returned. The play thread is woken either way.
     */
    public int addAudioData(byte[] audio) {
        boolean isAdd = audioQueue.offer(audio);
        if (audioQueue.size() < audioLength && isAdd) {
            if (mPlayAudioThread != null) {
                mPlayAudioThread.notifyNewDataArrive();
            }
            return audioQueue.size();
        } else {
            audioQueue.clear();
            if (mPlayAudioThread != null) {
                mPlayAudioThread.notifyNewDataArrive();
            }
        }
        return 0;
    }

    class PlayAudioThread extends Thread {

        private final Object SYNC = new Object();
        /**
         * Callers must hold SYNC to call notify, and it pairs with the re-check that run makes
         * under the same lock.
         */
        public void notifyNewDataArrive() {
            synchronized (SYNC) {
                SYNC.notify();
            }
        }

        @Override
        public void run() {
            if (mAudioTrack != null) {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    Log.d(TAG, "Set play thread priority failed: " + e.getMessage());
                }
                try {

                    mAudioTrack.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while (!mPlayThreadExitFlag) {
                    try {
                        int size = audioQueue.size();
                        // The empty check is repeated under SYNC, so a chunk offered or a stop
                        // requested between the size read and the wait is not missed. After any
                        // wake-up the loop re-reads the size.
                        if (size == 0) {
                            synchronized (SYNC) {
                                if (audioQueue.isEmpty() && !mPlayThreadExitFlag) {
                                    SYNC.wait();
                                }
                            }
                            continue;
                        }
                        // Drains exactly the chunks counted above, 640 bytes each; for example, 3
                        // chunks give a 1920-byte write.
                        byte[] audio = new byte[size * DEFAULT_AUDIO_LENTH];
                        int sizenow = 0;
                        for (int i = 0; i < size; i++) {
                            try {
                                // Only the first 640 bytes of each chunk are copied. A shorter
                                // chunk throws here, the loop stops, and the chunks already polled
                                // are not played.
                                System.arraycopy(audioQueue.poll(), 0, audio, i * DEFAULT_AUDIO_LENTH, DEFAULT_AUDIO_LENTH);
                                sizenow++;
                            } catch (Exception e) {
                                LogUtils.e(TAG, "PlayAudioThread Exception:" + e.toString());
                                break;
                            }
                        }
                        if (sizenow == size) {
                            // In stream mode this write blocks until the data fits in the track
                            // buffer, which paces the loop to the playback rate.
                            mAudioTrack.write(audio, 0, audio.length);
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
    }
}
