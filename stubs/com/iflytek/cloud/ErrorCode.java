// Stand-in for the iFlytek speech SDK's ErrorCode table (the codes the SpeechEvaluator stand-in reports),
// which is not served here.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said: no voiced audio before the front end-point timeout or the stop. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** The microphone could not be opened or read. */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** A parameter (text, audio source, file) is missing or wrong. */
    public static final int ERROR_INVALID_PARAM = 20012;
    /** A second evaluation was started while one is running. */
    public static final int ERROR_ENGINE_BUSY = 21003;
}
