package com.norvetra.homework.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a text view and its more/less row. Text longer than MAX_COLLAPSED_LINES lines starts folded,
 * with the row showing the open label; a tap on the row unfolds it (close label) or folds it again.
 * Each change is reported with the label to show and the new state.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 4;

	private TextView textView;
	private LinearLayout moreLayout;
	private String openLabel;
	private String closeLabel;
	private boolean expanded;
	private OnExpandStateChangeListener listener;

	public ExpandableTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
		this.listener = listener;
	}

	public void initValue(final TextView textView, final LinearLayout moreLayout, String text, String openLabel, String closeLabel) {
		this.textView = textView;
		this.moreLayout = moreLayout;
		this.openLabel = openLabel;
		this.closeLabel = closeLabel;
		this.expanded = false;

		moreLayout.setOnClickListener(this);
		moreLayout.setVisibility(GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		textView.setEllipsize(null);
		textView.setText(text);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The line count is known only after the text has been laid out.
		textView.post(new Runnable() {
			@Override
			public void run() {
				if (ExpandableTextView.this.textView == textView && textView.getLineCount() > MAX_COLLAPSED_LINES) {
					textView.setMaxLines(MAX_COLLAPSED_LINES);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					moreLayout.setVisibility(VISIBLE);
					notifyState();
				}
			}
		});
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onClick(View v) {
		if (textView == null) {
			return;
		}
		expanded = !expanded;
		if (expanded) {
			textView.setMaxLines(Integer.MAX_VALUE);
			textView.setEllipsize(null);
		} else {
			textView.setMaxLines(MAX_COLLAPSED_LINES);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
		notifyState();
	}

	private void notifyState() {
		if (listener != null) {
			listener.onExpandStateChanged(textView, expanded ? closeLabel : openLabel, expanded);
		}
	}

	public interface OnExpandStateChangeListener {
		void onExpandStateChanged(View textView, String moreText, boolean isExpanded);
	}
}
