package com.lanberio.widget.PPTDraw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A text watermark that moves over the board every difftime milliseconds.
 */
public class Watermark {

    public String waterContent;

    public int difftime = 5000;

    public float CurrentWaterX;

    public float CurrentWaterY;

    public Paint weatermarkPaint;

    public Watermark() {
        weatermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weatermarkPaint.setColor(Color.argb(0x66, 0x80, 0x80, 0x80));
        weatermarkPaint.setTextSize(28f);
    }

    private Rect bounds() {
        Rect rect = new Rect();
        if (waterContent != null) {
            weatermarkPaint.getTextBounds(waterContent, 0, waterContent.length(), rect);
        }
        return rect;
    }

    public int getContentWidth() {
        return bounds().width();
    }

    public int getContentHeight() {
        return bounds().height();
    }
}
