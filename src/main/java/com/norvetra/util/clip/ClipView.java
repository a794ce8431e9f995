/*
 * Draws a 4:3 crop frame that is centred vertically and inset BORDERDISTANCE pixels from the left
 * and right edges. It first covers everything outside the frame with a translucent black mask,
 * then draws a two-pixel white outline.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	// 裁剪框(横:竖=4:3)
	private Paint mPaint;
	public static final int BORDERDISTANCE = 20;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int borderWidth = width - 2 * BORDERDISTANCE;
		// Dividing by 4 before multiplying truncates. A 1080-wide view gives borderWidth 1040 and
		// borderHeight 780, and at height 1920 the frame spans y 570 to 1350.
		int borderHeight = (borderWidth / 4) * 3;

		// The mask is painted before the outline, so the white lines end up on top.
		mPaint.setColor(0xAA000000);
		// left
		int X_Left = BORDERDISTANCE;
		// right
		int X_Right = width - BORDERDISTANCE;
		// top
		int Y_Top = (height - borderHeight) / 2;
		// bottom
		int Y_Bottom = Y_Top + borderHeight;
		// 上
		canvas.drawRect(0, 0, width, Y_Top, mPaint);
		// 下
		canvas.drawRect(0, Y_Bottom, width, height, mPaint);
		// 左
		canvas.drawRect(0, Y_Top, X_Left, Y_Bottom, mPaint);
		// 右
		canvas.drawRect(X_Right, Y_Top, width, Y_Bottom, mPaint);

		// draw border
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStrokeWidth(2);
		// top
		canvas.drawLine(X_Left, Y_Top, X_Right, Y_Top, mPaint);
		// bottom
		canvas.drawLine(X_Left, Y_Bottom, X_Right, Y_Bottom, mPaint);
		// 左
		canvas.drawLine(X_Left, Y_Top, X_Left, Y_Bottom, mPaint);
		// 右
		canvas.drawLine(X_Right, Y_Top, X_Right, Y_Bottom, mPaint);
	}

}
