package com.norvetra.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of TopBar: one line, ending in "..." when it is too long for the space between the
 * bar's buttons.
 */
public class TopTitleTextView extends TextView {

	public TopTitleTextView(Context context) {
		this(context, null);
	}

	public TopTitleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TopTitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
