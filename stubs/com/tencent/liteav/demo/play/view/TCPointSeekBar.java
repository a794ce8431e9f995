// Stand-in for the LiteAV SuperPlayer demo module's TCPointSeekBar (the player's seek bar view), which
// is not served here: a View that draws a track, the played part and a thumb, and reports touches
// to its listener.
package com.tencent.liteav.demo.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TCPointSeekBar extends View {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TCPointSeekBar seekBar);

        void onStopTrackingTouch(TCPointSeekBar seekBar);
    }

    private int max = 100;
    private int progress;
    private OnSeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float trackHeight;

    public TCPointSeekBar(Context context) {
        this(context, null);
    }

    public TCPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 7 * density;
        trackHeight = 2 * density;
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FF3F8CFF"));
        thumbPaint.setColor(Color.WHITE);
    }

    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgressInternal(int value, boolean fromUser) {
        if (value < 0) value = 0;
        if (value > max) value = max;
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) return;
        float cy = getHeight() / 2f;
        float ratio = max > 0 ? (float) progress / max : 0f;
        float x = left + (right - left) * ratio;
        canvas.drawRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, trackPaint);
        canvas.drawRect(left, cy - trackHeight / 2, x, cy + trackHeight / 2, progressPaint);
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTo(event.getX());
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) return;
        float ratio = (x - left) / (right - left);
        ratio = Math.max(0f, Math.min(1f, ratio));
        setProgressInternal(Math.round(ratio * max), true);
    }
}
