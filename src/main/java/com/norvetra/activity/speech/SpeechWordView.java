/*
 * Displays one sentence for the user to read aloud and records and scores the attempt. It plays
 * back the recording and colours the sentence word by word by score. setInfo binds a SpeechItem
 * and setSpeechViewEnable shows or hides the button menu and supplies the evaluator. A record tap
 * sets evaluator parameters with a fresh wav path and starts evaluating. The final result is
 * parsed into a Result, stored on the item with its audio path, and rendered by formatText. A play
 * tap toggles the shared VoicePlayerManager, whose callback swaps the play icon and broadcasts
 * start and finish intents.
 */
package com.norvetra.activity.speech;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.ihimee.chs.R;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechWordView extends LinearLayout implements View.OnClickListener {
    private TextView titleView, descView, scoreView;
    private ImageView playBtn, recordBtn, stateView;
    private Animation openMenuAnim, closeMenuAnim, openAlphaAnim, closeAlphaAnim;
    private LinearLayout contentLayout, menuLayout;
    private SpeechItem mSpeechItem;
    /**
     * Wav file the evaluator writes for the current attempt; it is copied onto the item only when
     * a parsed result arrives, so an error or empty result leaves the item's earlier audio path in
     * place.
     */
    private String tempRecordPath;
    /**
     * Supplied by setSpeechViewEnable and used without a null check in onClick, so that method
     * must run before either button is tapped.
     */
    private SpeechEvaluator mIse;

    public SpeechWordView(Context context) {
        super(context);
        init();
    }

    public SpeechWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the row layout into this view and builds the menu animations once: the open
     * animation grows the menu to 100dp converted to pixels over 130 ms, and the close animation
     * shrinks it to 0 over 70 ms.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_speech_item, this);
        titleView = (TextView) findViewById(R.id.speech_item_title);
        descView = (TextView) findViewById(R.id.speech_desc);
        scoreView = (TextView) findViewById(R.id.score_view);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        stateView = (ImageView) findViewById(R.id.state_view);
        recordBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.speech_content_layout);
        menuLayout = (LinearLayout) findViewById(R.id.speech_menu_layout);
        int tempH = Helper.dip2px(getContext(), 100);
        openMenuAnim = new ViewSizeChangeAnimation(menuLayout, tempH);
        openMenuAnim.setDuration(130);
        closeMenuAnim = new ViewSizeChangeAnimation(menuLayout, 0);
        closeMenuAnim.setDuration(70);
        openAlphaAnim = new AlphaAnimation(0.1f, 1.0f);
        closeAlphaAnim = new AlphaAnimation(1.0f, 0.1f);
    }


    /**
     * Rebinds the row to an item; a stored result is re-coloured only when the item reports
     * isSpeeching, otherwise the title stays plain text.
     */
    public void setInfo(SpeechItem mSpeechItem) {
        this.mSpeechItem = mSpeechItem;
        titleView.setText(mSpeechItem.getTitle());
        descView.setText(mSpeechItem.getDesc());
        if (mSpeechItem.getResult() != null && mSpeechItem.isSpeeching()) {
            formatText(mSpeechItem.getResult());
        }
    }


    public SpeechItem getSpeechItem() {
        return mSpeechItem;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Toggles between the active style (white background, dark text, visible growing menu,
     * full-opacity score) and the inactive style (transparent background, grey text, half-opacity
     * score); getSpeechViewEnable reads this state back from the menu visibility.
     */
    public void setSpeechViewEnable(boolean enable, SpeechEvaluator mIse) {
        this.mIse = mIse;
        menuLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            setBackgroundColor(0xffffffff);
            titleView.setTextColor(Color.parseColor("#191919"));
            descView.setTextColor(Color.parseColor("#595959"));
            menuLayout.startAnimation(openMenuAnim);
            scoreView.setAlpha(1);
        } else {
            setBackgroundColor(0x00000000);
            titleView.setTextColor(Color.parseColor("#FF767676"));
            descView.setTextColor(Color.parseColor("#FFA0A0A0"));
            menuLayout.startAnimation(closeMenuAnim);
            scoreView.setAlpha(0.5f);
        }
    }

    /**
     * Only swaps the record icon between stop and start; recording itself is started and stopped
     * in onClick.
     */
    public void startRecord(boolean isRecording) {
        recordBtn.setImageResource(isRecording ? R.drawable.record_stop_preview_icon_normal
                : R.drawable.record_start_preview_icon_normal);
    }

    /**
     * Bands use strict comparisons: 81 to 100 is green, 61 to 80 yellow, 60 and below red, so a
     * score of exactly 80 is yellow and exactly 60 is red.
     */
    public void setScoreView(int score) {
        scoreView.setText(String.valueOf(score));
        scoreView.setVisibility(VISIBLE);
        if (score > 80) {
            scoreView.setBackgroundColor(Color.parseColor("#FF009900"));
            stateView.setImageResource(R.drawable.mediawork_unscore);
        } else if (score > 60) {
            scoreView.setBackgroundColor(Color.parseColor("#FFd4be1d"));
            stateView.setImageResource(R.drawable.mediawork_medium);
        } else {
            scoreView.setBackgroundColor(Color.parseColor("#FFff3333"));
            stateView.setImageResource(R.drawable.mediawork_unsubmit);
        }
    }

    public boolean getSpeechViewEnable() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // An empty audio path means nothing has been recorded yet. Playback taps are ignored while
        // an evaluation is running. If the shared player is already playing this item's file, the
        // tap stops it. Otherwise any other playback is stopped first and this file starts with
        // this row's callback, so only one row plays at a time.
        if (v.getId() == R.id.play_btn) {
            if (TextUtils.isEmpty(mSpeechItem.getAudioPath())) {
                Helper.toast(getContext(), "未找到录音文件");
            } else {
                if (!mIse.isEvaluating()) {
                    VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
                    if (songPlayer.getPlayState() && songPlayer.isPlayPath(mSpeechItem.getAudioPath())) {
                        songPlayer.stop();
                    } else {
                        songPlayer.stop();
                        songPlayer.setPlayCallBack(callback);
                        songPlayer.play(mSpeechItem.getAudioPath(), callback);
                    }
                }
            }

        } else if (v.getId() == R.id.record_btn) {
            // The record button toggles: tapping during an evaluation asks the evaluator to stop
            // instead of starting a new attempt.
            if (mIse
                    .isEvaluating()) {
                mIse
                        .stopEvaluating();
            } else {
                // Parameters, including the new output path, must be set before startEvaluating;
                // the icon shows stop until the result or error callback resets it.
                tempRecordPath = getTempRecordPath();
                setParams(tempRecordPath);
                startRecord(true);
                mIse
                        .startEvaluating(mSpeechItem.getTitle(), null, mEvaluatorListener);
            }
        }
    }

    /**
     * Configures English sentence reading with UTF-8 text, complete-level results and wav audio
     * written to recordPath, which is later stored as the item's playback file.
     */
    private void setParams(String recordPath) {
        //参数设置
        mIse
                .setParameter("language", "en_us");

        mIse
                .setParameter("category", "read_sentence");
        mIse
                .setParameter("text_encoding", "utf-8");
        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIse
                .setParameter("vad_bos", "5000");
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIse
                .setParameter("vad_eos", "1800");
        //语音输入超时时间，即用户最多可以连续说多长时间；
        mIse
                .setParameter("speech_timeout", "-1");
        mIse
                .setParameter("result_level", "complete");
        mIse
                .setParameter("audio_format",
                        "wav");
        mIse
                .setParameter("ise_audio_path",

                        recordPath);
    }

    /**
     * Cache directory plus a random UUID and .wav, so successive attempts get distinct files.
     */
    private String getTempRecordPath() {
        return BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".wav";
    }

    //播放监听
    final AudioPlayerCallback callback = new AudioPlayerCallback() {
        // The playing state shows the stop icon and sends the temp-play broadcast; onStop and
        // onComplete restore the play icon and send the finish broadcast.
        @Override
        public void onPlay() {
            super.onPlay();
            playBtn.setImageResource(R.drawable.recprd_stop_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        }

        @Override
        public void onStop() {
            super.onStop();
            playBtn.setImageResource(R.drawable.record_play_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }

        @Override
        public void onComplete() {
            super.onComplete();
            playBtn.setImageResource(R.drawable.record_play_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };
    //评测监听
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Restores the record icon and shows the evaluator's error text; the item keeps its
            // earlier result and audio path.
            startRecord(false);
            Helper.toast(getContext(), error.getErrorDescription());
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // The icon is reset on every result callback, but only the last one is parsed.
            startRecord(false);
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                // An empty result string is dropped without a message; a parse that returns null
                // shows a toast instead.
                if (!TextUtils.isEmpty(builder.toString())) {
                    XmlResultParser resultParser = new XmlResultParser();
                    Result mResult = resultParser.parse(builder.toString());
                    if (mResult != null) {
                        // Result and audio path are stored together only on a successful parse, so
                        // playback refers to the recording behind the stored result.
                        mSpeechItem.setResult(mResult);
                        mSpeechItem.setAudioPath(tempRecordPath);
                        formatText(mResult);
                    } else
                        Helper.toast(getContext(), "解析结果为空");
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Scales the total score by 20 with truncation, e.g. 4.36 gives 87.2 and shows 87, then
     * rebuilds the title with per-word colour spans; sentences must hold at least one entry or
     * get(0) throws.
     */
    private void formatText(Result mResult) {
        int score = (int) (mResult.total_score * 20);
        setScoreView(score);
        // Only the first sentence's words are used. Each word is matched case-insensitively
        // against the whole title, so every whole-word occurrence gets that word's colour.
        List<Word> wordList = mResult.sentences.get(0).words;
        String title = mSpeechItem.getTitle();
        SpannableStringBuilder mStrBuilder = new SpannableStringBuilder(title);
        for (Word word : wordList) {
            // Pattern.quote keeps punctuation in a word literal, and the word boundaries stop a
            // short word such as a from matching inside longer words.
            Pattern patten = Pattern.compile("\\b" + Pattern.quote(word.content) + "\\b", Pattern.CASE_INSENSITIVE); //正则表达式，该位置含义是忽略大小写
            Matcher matcher = patten.matcher(title);
            while (matcher.find()) {
                String key = matcher.group();
                int endIndex = matcher.start() + key.length();
                // Each word uses the same ×20 scale and bands as setScoreView, but the middle band
                // is dark grey instead of yellow; a word repeated in the list adds another span
                // over the same range.
                int tempScore = (int) (word.total_score * 20);
                System.out.println("--->" + key + "  " + matcher.start() + ", " + endIndex + ", " + tempScore);
                if (tempScore > 80) {
                    ForegroundColorSpan mGreenSpan = new ForegroundColorSpan(Color.parseColor("#FF009900"));
                    mStrBuilder.setSpan(mGreenSpan, matcher.start(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (tempScore > 60) {
                    ForegroundColorSpan mDefSpan = new ForegroundColorSpan(Color.parseColor("#FF333333"));
                    mStrBuilder.setSpan(mDefSpan, matcher.start(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ForegroundColorSpan mRedSpan = new ForegroundColorSpan(Color.parseColor("#FFff3333"));
                    mStrBuilder.setSpan(mRedSpan, matcher.start(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        titleView.setText(mStrBuilder);
    }


    /**
     * Animates a view's layout height from its height when the animation is initialized to
     * targetHeight, writing into the layout params and requesting layout each frame.
     */
    public class ViewSizeChangeAnimation extends Animation {
        View view;
        int initialHeight;
        int targetHeight;

        public ViewSizeChangeAnimation(View view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation with integer truncation: going from 0 to 300 px, time 0.5 gives
            // 150, and time 1.0 lands exactly on targetHeight.
            int newHeight = initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // initialize runs when the animation starts on a view, so each start picks up the
            // current height and one instance can be reused for repeated opens or closes.
            initialHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
