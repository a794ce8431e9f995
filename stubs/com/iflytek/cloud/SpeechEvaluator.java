// Stand-in for the iFlytek speech SDK's SpeechEvaluator (a speech-scoring service), which is not served
// here. It records 16 kHz mono audio with android.media.AudioRecord (or takes it from writeAudio when
// audio_source is -1, or reads the WAV/PCM file in ise_source_path when audio_source is -2), reports
// the volume from the samples' amplitude, ends on stopEvaluating or on the vad_bos / vad_eos /
// speech_timeout end-points, saves the audio as WAV to ise_audio_path, and answers with a result in
// the ISE result XML layout whose scores IseScorer computes from the text it was given and the audio
// it got. No voiced audio gives SpeechError 10118.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SpeechEvaluator {
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final byte[] END_OF_INPUT = new byte[0];

    private static SpeechEvaluator evaluator;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile Session session;

    private SpeechEvaluator(Context context) {
        this.context = context;
    }

    /** The evaluator; null while SpeechUtility.createUtility has not been called. */
    public static synchronized SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (evaluator == null) {
            evaluator = new SpeechEvaluator(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        if (listener != null) {
            evaluator.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return evaluator;
    }

    public static synchronized SpeechEvaluator getEvaluator() {
        return evaluator;
    }

    /** Sets a parameter; a null or empty value removes it. */
    public boolean setParameter(String key, String value) {
        if (key == null) return false;
        synchronized (params) {
            if (value == null || value.length() == 0) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return true;
    }

    public String getParameter(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    public boolean isEvaluating() {
        return session != null;
    }

    /**
     * Starts scoring the reading of {@code text}. Extra parameters may be passed as "k=v,k=v" in
     * {@code extraParams}.
     */
    public int startEvaluating(String text, String extraParams, EvaluatorListener listener) {
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        if (session != null) {
            postError(null, listener, ErrorCode.ERROR_ENGINE_BUSY, "引擎忙");
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        Map<String, String> p;
        synchronized (params) {
            p = new HashMap<>(params);
        }
        if (extraParams != null) {
            for (String pair : extraParams.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Session s = new Session(text == null ? "" : text, p, listener);
        session = s;
        Thread t = new Thread(s, "ise-stand-in");
        t.setDaemon(true);
        t.start();
        return ErrorCode.SUCCESS;
    }

    /** Feeds audio (16-bit little-endian PCM) when audio_source is -1. */
    public boolean writeAudio(byte[] buffer, int offset, int length) {
        Session s = session;
        if (s == null || !s.external || buffer == null || length <= 0) return false;
        byte[] copy = new byte[length];
        System.arraycopy(buffer, offset, copy, 0, length);
        s.queue.offer(copy);
        return true;
    }

    /** Ends the input; the result for what was heard follows. */
    public void stopEvaluating() {
        Session s = session;
        if (s != null) {
            s.stopRequested = true;
            s.queue.offer(END_OF_INPUT);
        }
    }

    /** Ends the evaluation with no result. */
    public void cancel() {
        Session s = session;
        if (s != null) {
            s.cancelled = true;
            s.stopRequested = true;
            s.queue.offer(END_OF_INPUT);
            session = null;
        }
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechEvaluator.class) {
            if (evaluator == this) evaluator = null;
        }
        return true;
    }

    private void finish(final Session s, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (s.cancelled) return;
                if (session == s) session = null;
                callback.run();
            }
        });
    }

    private void postError(final Session s, final EvaluatorListener l, final int code, final String msg) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                l.onError(new SpeechError(code, msg));
            }
        };
        if (s == null) {
            mainHandler.post(r);
        } else {
            finish(s, r);
        }
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            String v = p.get(key);
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One evaluation: reads audio, watches the end-points, then scores. */
    private class Session implements Runnable {
        final String text;
        final Map<String, String> p;
        final EvaluatorListener listener;
        final boolean external;
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        volatile boolean stopRequested;
        volatile boolean cancelled;
        int sampleRate;

        Session(String text, Map<String, String> p, EvaluatorListener listener) {
            this.text = text;
            this.p = p;
            this.listener = listener;
            this.external = "-1".equals(p.get(SpeechConstant.AUDIO_SOURCE));
            this.sampleRate = intParam(p, SpeechConstant.SAMPLE_RATE, DEFAULT_SAMPLE_RATE);
        }

        @Override
        public void run() {
            if (IseScorer.tokenize(IseScorer.stripMarks(text)).isEmpty()) {
                postError(this, listener, ErrorCode.ERROR_INVALID_PARAM, "评测文本为空");
                return;
            }
            String source = p.get(SpeechConstant.AUDIO_SOURCE);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            int failure;
            if ("-2".equals(source)) {
                failure = readFile(pcm);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) listener.onBeginOfSpeech();
                    }
                });
                failure = external ? readQueue(pcm) : readMicrophone(pcm);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) listener.onEndOfSpeech();
                    }
                });
            }
            if (cancelled) return;
            if (failure != 0) {
                postError(this, listener, failure, failure == ErrorCode.ERROR_AUDIO_RECORD ? "录音失败" : "音频读取失败");
                return;
            }
            byte[] audio = pcm.toByteArray();
            saveWav(audio);
            final IseScorer.Outcome outcome = IseScorer.score(text, p.get(SpeechConstant.ISE_CATEGORY),
                    p.get(SpeechConstant.LANGUAGE), toSamples(audio), sampleRate);
            if (outcome.xml == null) {
                postError(this, listener, ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦");
                return;
            }
            finish(this, new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new EvaluatorResult(outcome.xml), true);
                }
            });
        }

        /** End-point state over 10 ms frames: feed() answers true when the input should end. */
        private final Endpoint endpoint = new Endpoint();

        private class Endpoint {
            long frames;
            long lastVoiced = -1;
            long firstVoiced = -1;
            long volumeSamples;
            ByteArrayOutputStream volumeChunk = new ByteArrayOutputStream();

            boolean feed(byte[] data, int len) {
                short[] s = toSamples(data, len);
                int frameLen = Math.max(1, sampleRate / 100);
                int bos = intParam(p, SpeechConstant.VAD_BOS, 5000) / 10;
                int eos = intParam(p, SpeechConstant.VAD_EOS, 1800) / 10;
                int timeout = intParam(p, SpeechConstant.KEY_SPEECH_TIMEOUT, -1);
                boolean end = false;
                for (int i = 0; i < s.length; i += frameLen) {
                    int n = Math.min(frameLen, s.length - i);
                    if (IseScorer.isVoiced(IseScorer.rms(s, i, n))) {
                        if (firstVoiced < 0) firstVoiced = frames;
                        lastVoiced = frames;
                    }
                    frames++;
                    if (firstVoiced < 0 && bos > 0 && frames >= bos) end = true;
                    if (firstVoiced >= 0 && eos > 0 && frames - lastVoiced >= eos) end = true;
                    if (timeout > 0 && frames * 10 >= timeout) end = true;
                }
                volumeChunk.write(data, 0, len);
                volumeSamples += s.length;
                if (volumeSamples >= sampleRate / 10) {
                    final byte[] chunk = volumeChunk.toByteArray();
                    short[] cs = toSamples(chunk, chunk.length);
                    final int volume = IseScorer.volume(IseScorer.rms(cs, 0, cs.length));
                    volumeChunk.reset();
                    volumeSamples = 0;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) listener.onVolumeChanged(volume, chunk);
                        }
                    });
                }
                return end;
            }
        }

        private int readMicrophone(ByteArrayOutputStream out) {
            int minBuf = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int bufSize = Math.max(minBuf > 0 ? minBuf : 0, sampleRate / 10 * 2);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufSize);
            } catch (Exception e) {
                return ErrorCode.ERROR_AUDIO_RECORD;
            }
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    return ErrorCode.ERROR_AUDIO_RECORD;
                }
                record.startRecording();
                byte[] buf = new byte[sampleRate / 50 * 2];
                while (!stopRequested) {
                    int n = record.read(buf, 0, buf.length);
                    if (n <= 0) {
                        return ErrorCode.ERROR_AUDIO_RECORD;
                    }
                    out.write(buf, 0, n);
                    if (endpoint.feed(buf, n)) break;
                }
                return 0;
            } catch (Exception e) {
                return ErrorCode.ERROR_AUDIO_RECORD;
            } finally {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }

        private int readQueue(ByteArrayOutputStream out) {
            int bos = intParam(p, SpeechConstant.VAD_BOS, 5000);
            int waitMs = Math.max(bos, 1000) + 5000;
            try {
                while (true) {
                    byte[] data = queue.poll(waitMs, TimeUnit.MILLISECONDS);
                    if (data == null || data == END_OF_INPUT || cancelled) break;
                    out.write(data, 0, data.length);
                    if (endpoint.feed(data, data.length)) break;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }

        private int readFile(ByteArrayOutputStream out) {
            String path = p.get(SpeechConstant.ISE_SOURCE_PATH);
            if (path == null) return ErrorCode.ERROR_INVALID_PARAM;
            byte[] all;
            try (InputStream in = new FileInputStream(path)) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
                all = b.toByteArray();
            } catch (IOException e) {
                return ErrorCode.ERROR_INVALID_PARAM;
            }
            byte[] pcm = all;
            if (all.length >= 12 && all[0] == 'R' && all[1] == 'I' && all[2] == 'F' && all[3] == 'F') {
                pcm = null;
                int channels = 1;
                int pos = 12;
                while (pos + 8 <= all.length) {
                    String id = new String(all, pos, 4);
                    int size = le32(all, pos + 4);
                    int body = pos + 8;
                    if ("fmt ".equals(id) && body + 16 <= all.length) {
                        channels = Math.max(1, le16(all, body + 2));
                        sampleRate = le32(all, body + 4);
                    } else if ("data".equals(id)) {
                        int end = Math.min(all.length, body + Math.max(0, size));
                        pcm = downmix(all, body, end, channels);
                        break;
                    }
                    pos = body + size + (size & 1);
                }
                if (pcm == null) return ErrorCode.ERROR_INVALID_PARAM;
            }
            out.write(pcm, 0, pcm.length);
            return 0;
        }

        private void saveWav(byte[] pcm) {
            String path = p.get(SpeechConstant.ISE_AUDIO_PATH);
            if (path == null) return;
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                byte[] h = new byte[44];
                put(h, 0, "RIFF");
                le32(h, 4, 36 + pcm.length);
                put(h, 8, "WAVE");
                put(h, 12, "fmt ");
                le32(h, 16, 16);
                le16(h, 20, 1);
                le16(h, 22, 1);
                le32(h, 24, sampleRate);
                le32(h, 28, sampleRate * 2);
                le16(h, 32, 2);
                le16(h, 34, 16);
                put(h, 36, "data");
                le32(h, 40, pcm.length);
                os.write(h);
                os.write(pcm);
            } catch (IOException ignored) {
                // The score does not depend on the saved copy.
            }
        }
    }

    private static byte[] downmix(byte[] all, int from, int to, int channels) {
        if (channels == 1) {
            byte[] r = new byte[to - from];
            System.arraycopy(all, from, r, 0, r.length);
            return r;
        }
        int frames = (to - from) / (2 * channels);
        byte[] r = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int o = from + (i * channels + c) * 2;
                sum += (short) ((all[o] & 0xff) | (all[o + 1] << 8));
            }
            int v = sum / channels;
            r[i * 2] = (byte) v;
            r[i * 2 + 1] = (byte) (v >> 8);
        }
        return r;
    }

    static short[] toSamples(byte[] data) {
        return toSamples(data, data.length);
    }

    static short[] toSamples(byte[] data, int len) {
        short[] s = new short[len / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return s;
    }

    private static int le16(byte[] b, int o) {
        return (b[o] & 0xff) | ((b[o + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int o) {
        return (b[o] & 0xff) | ((b[o + 1] & 0xff) << 8) | ((b[o + 2] & 0xff) << 16) | ((b[o + 3] & 0xff) << 24);
    }

    private static void le16(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int o, int v) {
        le16(b, o, v);
        le16(b, o + 2, v >> 16);
    }

    private static void put(byte[] b, int o, String s) {
        for (int i = 0; i < s.length(); i++) b[o + i] = (byte) s.charAt(i);
    }
}
