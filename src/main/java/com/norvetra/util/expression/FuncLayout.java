package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;

/**
 * The panel under the input bar that shows one of several function views (emoji, functions,
 * recorder), each added under an int key, at the height of the soft keyboard. Toggling the key
 * shown swaps between that view and the keyboard.
 */
public class FuncLayout extends LinearLayout {

	/** No function view is shown. */
	public static final int DEF_KEY = Integer.MIN_VALUE;

	public interface OnFuncChangeListener {
		void onFuncChange(int key);
	}

	public interface OnFuncKeyBoardListener {
		/** The panel opened with the given height. */
		void OnFuncPop(int height);

		/** The panel closed. */
		void OnFuncClose();
	}

	private final SparseArray<View> funcViews = new SparseArray<View>();
	private int currentFuncKey = DEF_KEY;
	/** Height of the panel in pixels. */
	public int mHeight = 0;

	public FuncLayout(Context context) {
		this(context, null);
	}

	public FuncLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Adds a function view under key, hidden. A view already under key is replaced.
	 */
	public void addFuncView(int key, View view) {
		View old = funcViews.get(key);
		if (old == view) {
			return;
		}
		if (old != null) {
			removeView(old);
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		funcViews.put(key, view);
		view.setVisibility(GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the view of key, or, when it is already shown, goes back to the keyboard. Opening a
	 * view hides the keyboard; the panel keeps the keyboard's height so the bar does not jump.
	 */
	public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
		if (currentFuncKey == key) {
			// Second tap on the same button: the keyboard takes the panel's place.
			hideAllFuncView();
			Helper.showInputMethod(editText);
		} else {
			if (isSoftKeyboardPop) {
				Helper.hideInputMethod(editText);
			}
			showFuncView(key);
		}
	}

	private void showFuncView(int key) {
		if (funcViews.get(key) == null) {
			return;
		}
		for (int i = 0; i < funcViews.size(); i++) {
			View view = funcViews.valueAt(i);
			view.setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
		}
		currentFuncKey = key;
		setVisibility(true);
	}

	/**
	 * Hides every function view and the panel.
	 */
	public void hideAllFuncView() {
		for (int i = 0; i < funcViews.size(); i++) {
			funcViews.valueAt(i).setVisibility(GONE);
		}
		currentFuncKey = DEF_KEY;
		setVisibility(false);
	}

	public int getCurrentFuncKey() {
		return currentFuncKey;
	}

	/**
	 * Sets the height of the panel (usually the keyboard's height).
	 */
	public void updateHeight(int height) {
		mHeight = height;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mHeight > 0) {
			updateHeight(mHeight);
		}
	}

	/**
	 * Shows the panel at mHeight, or hides it.
	 */
	public void setVisibility(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}
}
