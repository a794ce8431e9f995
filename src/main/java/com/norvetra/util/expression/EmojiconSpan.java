package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji image in place of its key in a text, size pixels square, centred on the line of
 * text of textSize pixels.
 */
public class EmojiconSpan extends DynamicDrawableSpan {

	private final Context context;
	private final int resourceId;
	private final int size;
	private final int textSize;
	private Drawable drawable;

	public EmojiconSpan(Context context, int resourceId, int size, int alignment, int textSize) {
		super(alignment);
		this.context = context;
		this.resourceId = resourceId;
		this.size = size;
		this.textSize = textSize;
	}

	@Override
	public Drawable getDrawable() {
		if (drawable == null) {
			try {
				drawable = context.getResources().getDrawable(resourceId);
				drawable.setBounds(0, 0, size, size);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			// Keeps the line at least as tall as the text, and tall enough for the image.
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int textHeight = pfm.descent - pfm.ascent;
			int extra = Math.max(0, size - textHeight);
			fm.ascent = pfm.ascent - extra / 2;
			fm.descent = pfm.descent + (extra - extra / 2);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		return size;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		canvas.save();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The centre of the text on this line, from its baseline y.
		int centre = y + (fm.descent + fm.ascent) / 2;
		if (textSize > 0 && fm.descent == fm.ascent) {
			centre = y - textSize / 2;
		}
		int transY = centre - size / 2;
		if (mVerticalAlignment == ALIGN_BOTTOM) {
			transY = bottom - size;
		}
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
