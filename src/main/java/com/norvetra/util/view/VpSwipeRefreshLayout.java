package com.norvetra.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to a ViewPager inside it, so that paging a
 * banner does not start a refresh or get cut off.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float startX;
	private float startY;
	/** Set once a gesture has turned out to be sideways; it then stays with the child. */
	private boolean dragSideways;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			dragSideways = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragSideways) {
				return false;
			}
			float dx = Math.abs(ev.getX() - startX);
			float dy = Math.abs(ev.getY() - startY);
			if (dx > touchSlop && dx > dy) {
				dragSideways = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragSideways = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
