/*
 * Lets a child of a RelativeLayout be dragged up and down by rewriting its top margin, kept
 * between 0 and the parent's height minus its own. A touch that ends within 10 pixels of where it
 * began counts as a click, sent to the listener given to setOnClickListener. The drag listener is
 * told after each accepted move.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DragLayout extends RelativeLayout {
	private int _yDelta;
	boolean touchEvent = false;
	int maxTopMargin = 0;
	private IDragMoveListener moveListener;

	public interface IDragMoveListener {
		void onMove();
	}

	public DragLayout(Context context) {
		super(context);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int firstY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			maxTopMargin = getMaxTopMargin();
			// This is the offset between the finger and the view's top. With the view at 300 and
			// the finger at 500, moving the finger to 550 gives a top margin of 350.
			_yDelta = y - (int) getY();
			firstY = y;
			touchEvent = true;
			break;
		case MotionEvent.ACTION_UP:
			touchEvent = (Math.abs(y - firstY) > 10);
			if (!touchEvent) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			int tempTopMargin = y - _yDelta;
			// A move whose target lies outside the range is dropped rather than clamped, so the
			// view stays at its last accepted place.
			if (tempTopMargin >= 0 && tempTopMargin <= maxTopMargin) {
				setViewTopMargin(tempTopMargin);
				touchEvent = true;
				if (moveListener != null) {
					moveListener.onMove();
				}
			}
			break;
		}
		invalidate();
		// Returning true after a down keeps the following events coming; after an up, the value
		// tells whether the gesture was a drag.
		return touchEvent;
	}

	public int getMaxTopMargin() {
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout parentView = (RelativeLayout) getParent();
			maxTopMargin = parentView.getHeight() - getHeight();
		}
		return maxTopMargin;
	}

	public void setViewTopMargin(int topMargin) {
		// Clearing the bottom margin and the align-bottom rule leaves the top margin alone in
		// setting the position.
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.topMargin = topMargin;
		layoutParams.bottomMargin = 0;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		setLayoutParams(layoutParams);
	}

	private OnClickListener mOnClickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.mOnClickListener = l;
	}

	public void setMoveListener(IDragMoveListener moveListener) {
		this.moveListener = moveListener;
	}
}
