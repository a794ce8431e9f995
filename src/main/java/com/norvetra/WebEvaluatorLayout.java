/*
 * Runs a speech-evaluation panel that shows a live volume meter while the user speaks and reports
 * the result to a caller-supplied listener. initEvaluator must run before startEvaluating, because
 * the success and failure paths call the stored listener directly and only the cancel path checks
 * it for null. startEvaluating swaps in the volume layout and hands the text to
 * SpeechEvaluatorHelper. Its volume callbacks drive showEvaluatorPro, and its result callbacks are
 * posted to the view's queue before the panel hides itself. Stop swaps to the progress layout
 * while the result is awaited, and cancel hides the panel and cancels the helper.
 */
package com.norvetra;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class WebEvaluatorLayout extends RelativeLayout {
    private SpeechEvaluatorHelper speechEvaluator;
    private View evaluatorVolumeLayout, evaluatorProgressLayout;
    private ImageView evaluatorView;
    private IEvaluatorListener mCustomIEvaluatorListener;


    public WebEvaluatorLayout(Context context) {
        super(context);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so however the view is built it has its child views,
     * button listeners and its own SpeechEvaluatorHelper.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_evaluating_layout, this);
        speechEvaluator = new SpeechEvaluatorHelper(getContext());

        evaluatorVolumeLayout = findViewById(R.id.evaluating_volume_layout);
        evaluatorProgressLayout = findViewById(R.id.evaluating_progress_layout);
        evaluatorView = (ImageView) findViewById(R.id.evaluating_volume_view);

        findViewById(R.id.cancel_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEvaluator();
            }
        });
        findViewById(R.id.stop_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting puts the layout swap and the stop call on the view's message queue, so
                // they run after the current click has been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluatorProgressLayout.setVisibility(View.VISIBLE);
                        evaluatorVolumeLayout.setVisibility(View.INVISIBLE);
                        speechEvaluator.stopEvaluating();
                    }
                });
            }
        });
    }

    /**
     * Only stores the listener; nothing starts until startEvaluating.
     */
    public void initEvaluator(IEvaluatorListener mIEvaluatorListener){
        this.mCustomIEvaluatorListener = mIEvaluatorListener;
    }

    /**
     * 启动发音
     */
    public void startEvaluating(String category, String originString) {
        // This is the reverse of the state the stop button sets: volume meter visible, progress
        // hidden.
        evaluatorProgressLayout.setVisibility(View.INVISIBLE);
        evaluatorVolumeLayout.setVisibility(VISIBLE);

        // SpeechEvaluatorHelper.start puts the "[word]" prefix before a "read_word" text.
        speechEvaluator.start(getContext(), category, originString, new SpeechEvaluatorHelper.IEvaluatorListener() {
            @Override
            public void onEvaluatorVolume(int volume) {
                showEvaluatorPro(volume);
            }

            @Override
            public void onEvaluatorSuccess(final String infoMessage) {
                // The listener call is posted first and the hide in cancelEvaluatorDialog is
                // posted second, so in the queue the listener runs before the panel becomes GONE.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomIEvaluatorListener.onEvaluatorSuccess(infoMessage);
                    }
                });
                cancelEvaluatorDialog();
            }

            @Override
            public void onEvaluatorFailed(final String errorMessage) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomIEvaluatorListener.onEvaluatorFailed(errorMessage);
                    }
                });
                cancelEvaluatorDialog();
            }

            @Override
            public void onEvaluatorCancel() {
                // This is the one callback that tolerates a missing listener.
                if (mCustomIEvaluatorListener != null)
                    mCustomIEvaluatorListener.onEvaluatorCancel();
            }
        });
    }

    /**
     * 取消语音听写
     */
    public void cancelEvaluator() {
        post(new Runnable() {
            @Override
            public void run() {
                // The panel is hidden before the helper is cancelled, and both run inside one
                // posted runnable.
                setVisibility(View.GONE);
                speechEvaluator.cancel();
            }
        });
    }

    /**
     * 关闭语音评测dialog
     */
    private void cancelEvaluatorDialog() {
        Helper.log("onResult；cancelEvaluatorDialog " + (getVisibility() == View.VISIBLE));
        // Visibility is read at call time, so if cancelEvaluator has already hidden the panel, no
        // second hide is queued.
        if (getVisibility() == View.VISIBLE)
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
    }

    /**
     * 语音听写音量
     */
    private void showEvaluatorPro(int num) {
        int defVolumeRes = R.drawable.evaluating_record_volume1;

        // Volume maps to nine images in steps of three up to 21. For example, 7 gives volume3, 22
        // gives volume8, and 24 or more gives volume9. Values of 3 or less, including negatives,
        // keep volume1.
        if (num <= 3)
            defVolumeRes = R.drawable.evaluating_record_volume1;
        else if (num <= 6)
            defVolumeRes = R.drawable.evaluating_record_volume2;
        else if (num <= 9)
            defVolumeRes = R.drawable.evaluating_record_volume3;
        else if (num <= 12)
            defVolumeRes = R.drawable.evaluating_record_volume4;
        else if (num <= 15)
            defVolumeRes = R.drawable.evaluating_record_volume5;
        else if (num <= 18)
            defVolumeRes = R.drawable.evaluating_record_volume6;
        else if (num <= 21)
            defVolumeRes = R.drawable.evaluating_record_volume7;
        else if (num <= 23)
            defVolumeRes = R.drawable.evaluating_record_volume8;
        else
            defVolumeRes = R.drawable.evaluating_record_volume9;

        // A final copy is needed because the anonymous Runnable captures it.
        final int volumeRes = defVolumeRes;
        if (evaluatorView != null)
            evaluatorView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable runs later than the outer check.
                    if (evaluatorView != null)
                        evaluatorView.setImageResource(volumeRes);
                }
            });

    }

    /**
     * Implemented by the caller of initEvaluator to receive the evaluation result text, an error
     * text, or a cancel notice.
     */
    public interface IEvaluatorListener {
        void onEvaluatorSuccess(String apprStr);

        void onEvaluatorFailed(String error);

        void onEvaluatorCancel();
    }

}
