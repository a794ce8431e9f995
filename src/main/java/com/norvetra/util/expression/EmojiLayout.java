package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The overlay that holds the comment input bar over a list: a vertical layout that takes every
 * touch on it, so that the list behind does not scroll while the bar is open.
 */
public class EmojiLayout extends LinearLayout {

	public EmojiLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
