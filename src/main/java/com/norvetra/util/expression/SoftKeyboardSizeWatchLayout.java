package com.norvetra.util.expression;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that watches the soft keyboard: when the visible part of its window shrinks by more
 * than a third of the screen width the keyboard counts as open, and its listeners hear of it.
 */
public class SoftKeyboardSizeWatchLayout extends RelativeLayout {

	public interface OnResizeListener {
		/** The keyboard opened, height pixels tall. */
		void OnSoftPop(int height);

		/** The keyboard closed. */
		void OnSoftClose();
	}

	private final List<OnResizeListener> listeners = new ArrayList<OnResizeListener>();
	private int maxBottom = 0;
	private boolean softKeyboardPop = false;

	public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkKeyboard();
			}
		});
	}

	public void addOnResizeListener(OnResizeListener listener) {
		listeners.add(listener);
	}

	public boolean isSoftKeyboardPop() {
		return softKeyboardPop;
	}

	private void checkKeyboard() {
		if (!(getContext() instanceof Activity)) {
			return;
		}
		Rect r = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		maxBottom = Math.max(maxBottom, r.bottom);
		int height = maxBottom - r.bottom;
		int minKeyboardHeight = getResources().getDisplayMetrics().widthPixels / 3;
		boolean pop = height > minKeyboardHeight;
		if (pop == softKeyboardPop) {
			return;
		}
		softKeyboardPop = pop;
		for (OnResizeListener listener : listeners) {
			if (pop) {
				listener.OnSoftPop(height);
			} else {
				listener.OnSoftClose();
			}
		}
	}
}
