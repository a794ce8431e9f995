package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * The image under SquareClipView: like ClipImageView, but it covers and clips to the square frame.
 */
public class SquareImageView extends ClipImageView {

	public SquareImageView(Context context) {
		this(context, null);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The square SquareClipView draws: the width less a margin on each side, centred vertically.
	 */
	@Override
	protected Rect getClipRect() {
		int width = getWidth();
		int height = getHeight();
		int borderlength = width - 2 * SquareClipView.BORDERDISTANCE;
		int top = (height - borderlength) / 2;
		return new Rect(SquareClipView.BORDERDISTANCE, top, borderlength + SquareClipView.BORDERDISTANCE,
				top + borderlength);
	}
}
