// Stand-in for the iFlytek speech SDK's SpeechConstant (parameter names), which is not served here.
// These are the keys the SpeechEvaluator stand-in reads.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String LANGUAGE = "language";
    public static final String ISE_CATEGORY = "category";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String KEY_SPEECH_TIMEOUT = "speech_timeout";
    public static final String RESULT_LEVEL = "result_level";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ISE_AUDIO_PATH = "ise_audio_path";
    /** 1 (default) records from the microphone, -1 takes audio from writeAudio, -2 reads ISE_SOURCE_PATH. */
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String ISE_SOURCE_PATH = "ise_source_path";
    public static final String SAMPLE_RATE = "sample_rate";
}
