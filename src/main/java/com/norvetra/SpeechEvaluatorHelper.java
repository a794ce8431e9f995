/*
 * Wraps the iFlytek speech evaluator to score English speech against a given text and reports
 * outcomes through a small callback interface. The constructor initialises the SDK. start stores
 * the callback, creates the engine once, applies parameters and begins evaluating, after which the
 * shared inner listener turns engine events into callback calls. cancel and stopEvaluating act on
 * the same engine. A timeout set through setSpeakTimeout applies from the next start, because
 * parameters are only written there.
 */
package com.norvetra;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.activity.speech.Result;
import com.norvetra.activity.speech.XmlResultParser;
import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;

import java.util.UUID;

public class SpeechEvaluatorHelper {

    private SpeechEvaluator mIse;

    /**
     * Callback of the most recent start; cancel and every engine event report to it, so start must
     * run before either.
     */
    private IEvaluatorListener listener;

    /**
     * Silence timeout written to both vad_bos and vad_eos on each start.
     */
    private int speakTimeout = 5000;//超时

    public SpeechEvaluatorHelper(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
    }

    /**
     * 开始评测
     *
     * @param category
     * @param pareText
     * @param listener
     */
    public void start(Context context, String category, String pareText, IEvaluatorListener listener) {
        this.listener = listener;
        // The engine is created once and reused; if creation fails the callback gets a failure and
        // evaluation does not begin.
        if (mIse == null) {
            mIse = SpeechEvaluator.createEvaluator(context, null);
        }
        if (mIse == null) {
            listener.onEvaluatorFailed("评测引擎加载失败");
            return;
        }
        // The read_word category gets a [word] prefix on its text, e.g. apple becomes [word]apple;
        // other categories pass the text unchanged.
        if (category.equals("read_word")) {
            pareText = "[word]" + pareText;
        }
        // 设置评测参数
        startEvaluatParams(category);
        // 开始评测
        mIse.startEvaluating(pareText, null, mEvaluatorListener);

    }

    /**
     * 取消评测
     */
    public void cancel() {
        if (mIse != null) {
            mIse.cancel();
            // Reports a cancel only when an engine exists, which means start has already set the
            // listener.
            listener.onEvaluatorCancel();
        }
    }

    public void stopEvaluating() {
        if (mIse != null) {
            mIse.stopEvaluating();
        }
    }

    public void setSpeakTimeout(int speakTimeout) {
        this.speakTimeout = speakTimeout;
    }

    /**
     * 设置评测参数
     */
    private void startEvaluatParams(String category) {
        // 设置语言
        mIse.setParameter("language", "en_us");
        // 设置评测题型
        mIse.setParameter("category", category);
        mIse.setParameter("text_encoding", "utf-8");
        // 设置静音超时时间，即用户多长时间不说话则当做超时处理
        // 开始端点检测前最大等待静音时长
        mIse.setParameter("vad_bos", String.valueOf(speakTimeout));
        // 停止端点检测前最大静音等待时长
        mIse.setParameter("vad_eos", String.valueOf(speakTimeout));

        // 设置语音输入超时时间
        mIse.setParameter("speech_timeout", "-1");

        // 设置结果等级
        mIse.setParameter("result_level", "complete");
        // 设置音频格式
        mIse.setParameter("audio_format", "wav");
        // 设置音频保存路径
        final String audioPath = BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".wav";
        // Each start records to a new UUID-named wav file under the cache path, so evaluations
        // never overwrite each other's audio.
        mIse.setParameter("ise_audio_path", audioPath);
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final chunk is handled. Its XML is parsed just to check that it yields a
            // Result, and the raw string, not the parsed Result, is what reaches
            // onEvaluatorSuccess. An empty string or a null parse is reported as a failure.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                Helper.log("onResult；" + result.getResultString());
                if (!TextUtils.isEmpty(builder.toString())) {
                    XmlResultParser resultParser = new XmlResultParser();
                    Result mResult = resultParser.parse(builder.toString());
                    if (mResult != null) {
                        listener.onEvaluatorSuccess(builder.toString());
                    } else {
                        listener.onEvaluatorFailed("数据格式有误：" + builder.toString());
                    }
                } else {
                    listener.onEvaluatorFailed("数据为空");
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            Helper.log("onError");
            if (error != null) {
                // Errors reach the callback as one string of code and description; a null error is
                // reported with a fixed message.
                listener.onEvaluatorFailed("Error：" + error.getErrorCode() + "," + error.getErrorDescription());
            } else {
                listener.onEvaluatorFailed("Evaluator over");
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            Helper.log("onBeginOfSpeech");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume is forwarded on every change.
            listener.onEvaluatorVolume(volume);
            Helper.log("onVolumeChanged" + " 当前音量：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Helper.log("onEvent");
        }
    };

    public interface IEvaluatorListener {

        /**
         * 错误
         */
        public void onEvaluatorFailed(String error);

        /**
         * 评测的结果
         */
        public void onEvaluatorSuccess(String response);

        /**
         * 当前音量
         *
         * @param volume
         */
        public void onEvaluatorVolume(int volume);

        /**
         *取消评测
         */
        public void onEvaluatorCancel();
    }
}
