/*
 * A TextView that registers itself as its own touch listener and follows vertical finger moves.
 * Each move shifts the view by the distance from the down point, then stores a bottom margin
 * clamped to the parent, so the position survives the next layout. Its layout pass is always given
 * 0 for left and right.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DragTextView extends TextView implements View.OnTouchListener {

	private String TAG = "DragTextView";

	private float lastY = 0.0F;

	public DragTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public DragTextView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	// 重写onLayout方法
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, 0, top, 0, bottom);
	}

	// 重写onMeasure方法
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.getMeasuredHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		final int action = MotionEventCompat.getActionIndex(e);
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// This y is in view coordinates and is kept from the down event only: the shift moves
			// the view with the finger, so the next move is again measured against this point.
			lastY = MotionEventCompat.getY(e, action);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			float y = MotionEventCompat.getY(e, action);
			int idy = (int) (y - lastY);
			clampViewPositionVertical(idy);
		}
		}
		return true;
	}

	void clampViewPositionVertical(int dy) {
		offsetTopAndBottom(dy);
		ViewParent p = getParent();
		if (p instanceof RelativeLayout) {
			RelativeLayout parentView = (RelativeLayout) p;
			int bottomMargin = parentView.getHeight() - getBottom();
			int maxMargin = parentView.getHeight() - getHeight();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			// With a parent 1000 high and a view 100 high, a bottom at 1050 gives -50, which is
			// raised to 0. A bottom at 50 gives 950, which is cut to 900.
			if (bottomMargin < 0) {
				bottomMargin = 0;
			} else if (bottomMargin > maxMargin) {
				bottomMargin = maxMargin;
			}
			layoutParams.bottomMargin = bottomMargin;
			setLayoutParams(layoutParams);
		}
		if (Build.VERSION.SDK_INT < 11) {
			this.invalidate();
		}
	}

}
