package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred, with the dot of the current page in its own colour.
 */
public class FlowIndicator extends View {

	private int count;
	private int currentPos;
	private float radius;
	private float space;
	private int normalColor = 0xFFBBBBBB;
	private int selectColor = 0xFF3F8FE0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 6 * density;
	}

	/**
	 * Number of dots; the current page goes back to the first when it is past the end.
	 */
	public void setCount(int count) {
		this.count = count;
		if (currentPos >= count) {
			currentPos = 0;
		}
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return count;
	}

	/**
	 * Marks the dot at position as the current page. Positions outside the dots are ignored.
	 */
	public void setSeletion(int position) {
		if (position < 0 || position >= count) {
			return;
		}
		currentPos = position;
		invalidate();
	}

	public int getCurrentPos() {
		return currentPos;
	}

	/** Radius of each dot in pixels. */
	public void setRadius(int radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/** Gap between two dots in pixels. */
	public void setSpace(int space) {
		this.space = space;
		requestLayout();
		invalidate();
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		invalidate();
	}

	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * space)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * space;
		float x = (getWidth() - total) / 2f + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPos ? selectColor : normalColor);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
