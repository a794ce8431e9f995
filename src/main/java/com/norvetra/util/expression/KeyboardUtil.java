/*
 * Watches an activity's layout to tell when the soft keyboard opens or closes, and reports the
 * covered height to a listener. Its state is kept in static fields, so every attached activity
 * shares it.
 */
package com.norvetra.util.expression;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 键盘管理类
 */
public class KeyboardUtil {
	private static int mOldh = -1;
	private static int mNowh = -1;
	protected static int mScreenHeight = 0;
	protected static boolean mIsSoftKeyboardPop = false;
	private static int minKeyboardHeight = -1;
	public static void attach(final Activity activity,
			final SoftKeyboardSizeWatchLayout.OnResizeListener listener) {
		final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		// A bottom gap larger than a third of the screen width counts as the keyboard; a width of
		// 1080 pixels gives 360.
		minKeyboardHeight = activity.getResources().getDisplayMetrics().widthPixels/3;
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();

						// r will be populated with the coordinates of your view that area still visible.
						activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						// The full height is read from this activity's window at every layout.
						mScreenHeight = activity.getWindow().getDecorView().getHeight();
						mNowh = mScreenHeight - r.bottom;
						// The first layout only records a baseline. After that, events fire only
						// when the gap differs from the previous layout.
						if (mOldh != -1 && mNowh != mOldh) {
							if (mNowh > minKeyboardHeight) {
								mIsSoftKeyboardPop = true;
								if (listener != null) {
									listener.OnSoftPop(mNowh);
								}
							} else {
								mIsSoftKeyboardPop = false;
								if (listener != null) {
									listener.OnSoftClose();
								}
							}
						}
						mOldh = mNowh;
					}
				});
	}

}
