/*
 * Stand-in for the CircleProgressBar library's view (com.dinuscxj.progressbar), which is not
 * served here: a View drawing a progress ring (a full track and an arc for the progress) with the
 * percentage in its middle. Progress runs from 0 to 100.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(3 * density);
        mTrackPaint.setColor(Color.parseColor("#DDDDDD"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#2E9BF0"));
        mTextPaint.setColor(Color.parseColor("#2E9BF0"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * density);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mTrackPaint.getStrokeWidth();
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = getWidth() - getPaddingRight() - stroke / 2;
        float bottom = getHeight() - getPaddingBottom() - stroke / 2;
        float size = Math.min(right - left, bottom - top);
        if (size <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
        mTextPaint.setTextSize(Math.min(mTextPaint.getTextSize(), size / 3));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
