package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * A small dialog with a spinner and a line of text. setTitle sets that text rather than a
 * window title, and may be called again while it shows (e.g. with a percentage).
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageView;
	private CharSequence message;

	public CustomProgressDialog(Context context) {
		this(context, R.style.myDialog);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		messageView = (TextView) findViewById(R.id.progress_message_view);
		updateMessage();
	}

	@Override
	public void setTitle(CharSequence title) {
		message = title;
		updateMessage();
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public CharSequence getMessage() {
		return message;
	}

	private void updateMessage() {
		if (messageView != null) {
			messageView.setText(message);
			messageView.setVisibility(message == null || message.length() == 0 ? android.view.View.GONE : android.view.View.VISIBLE);
		}
	}
}
