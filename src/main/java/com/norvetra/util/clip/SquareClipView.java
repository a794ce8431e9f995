/*
 * Draws a square crop frame, BORDERDISTANCE pixels in from each side edge and centred vertically.
 * It masks the four regions around the frame with translucent black and then outlines the frame
 * with a two-pixel white line.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 方形 裁剪框
 * 
 */
public class SquareClipView extends View {
    private Paint mPaint;
    public static final int BORDERDISTANCE = 50;

    public SquareClipView(Context context) {
        this(context, null);
    }

    public SquareClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The side length depends only on the width. A 1080×1920 view gives 980, so the square
        // runs from x 50 to 1030 and from y 470 to 1450.
        int borderlength = width - 2 * BORDERDISTANCE;

        // The mask is painted before the outline, so the white line stays on top of it.
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
        canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
        canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        // borderlength + BORDERDISTANCE equals width - BORDERDISTANCE, which is the square's right
        // edge, so the right mask starts exactly at the frame.
        canvas.drawRect(borderlength + BORDERDISTANCE, (height - borderlength) / 2, width, (height + borderlength) / 2, mPaint);

        // draw border
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(2);
        // top
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height - borderlength) / 2, mPaint);
        // bottom
        canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        // 左
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        // 右
        canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
    }

}
