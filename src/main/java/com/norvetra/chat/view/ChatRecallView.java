/*
 * Shows a recalled chat message as one centered line of white text on a rounded background, with
 * no avatar or status views. The base class supplies the row layout and the pad value. This class
 * adds its text view in initBelowLayout and fills it for each item in setDetailsInfo, so
 * initBelowLayout must run before any bind.
 */
package com.norvetra.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 *  撤回消息控件
 */
@SuppressLint("ViewConstructor")
public class ChatRecallView extends ChatItemView {
	private TextView contentTxt;

	public ChatRecallView(Context context) {
		super(context);
	}

	public ChatRecallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initContent();
	}

	private void initContent() {
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Caps the text width at the screen width less 100dp, so long notices wrap instead of
		// running off the screen. For example, 1080 px at density 3 gives 1080 - 300 = 780 px.
		int mWidth = Helper.dip2px(getContext(), 100);
		int w = DeviceUtil.getDisplayWidth(getContext()) - mWidth;
		contentTxt.setMaxWidth(w);
		contentTxt.setBackgroundResource(R.drawable.chat_time_bg);
		contentTxt.setTextColor(Color.WHITE);
		contentTxt.setTextSize(14);
		contentTxt.setGravity(Gravity.CENTER);
		contentTxt.setPadding(pad, pad / 2, pad, pad / 2);
		contentTxt.setLayoutParams(params);
		addView(contentTxt);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		contentTxt.setText(item.getContent());
		// Returning true consumes the long press, so no ordinary click is also delivered after the
		// callback.
		contentTxt.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});

	}

}
