/*
 * Renders an outgoing text message: the row is pushed to the right edge and ordered status icon,
 * spinner, bubble, avatar, so the avatar sits on the far right. The bubble uses white text on the
 * outgoing background and otherwise binds like the incoming version.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

public class ChatContentRightView extends ChatItemView {

	public ChatContentRightView(Context context) {
		super(context);
	}

	public ChatContentRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private TextView contentTxt;

	@Override
	void initBelowLayout() {
		// The base initLayout added layout with LinearLayout.LayoutParams, so this cast holds;
		// RIGHT gravity moves the wrap-content row to the right of the vertical parent.
		LinearLayout.LayoutParams tarams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		tarams.gravity = Gravity.RIGHT;
		initContent();
		// Status icon and spinner come before the bubble so they appear to its left; setInfo in
		// the base class decides which of them is visible.
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(contentTxt);
		layout.addView(avatar);
	}
	
	private void initContent(){
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int mWidth = Helper.dip2px(getContext(), 100);
		int w = DeviceUtil.getDisplayWidth(getContext())-mWidth;
		contentTxt.setMaxWidth(w);
		contentTxt.setBackgroundResource(R.drawable.chatto_bg);
		contentTxt.setTextColor(Color.WHITE);
		contentTxt.setTextSize(15);
		contentTxt.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		contentTxt.setLayoutParams(params);
		contentTxt.setLinkTextColor(getResources().getColor(R.color.link));
		contentTxt.setAutoLinkMask(Linkify.ALL);
		contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item,final ChatCallBack chatCallBack) {
		// Passing the current text size scales emoji to the 15 sp text set in initContent.
		SpannableString msg = EmojiUtil.getInstance(getContext()).formatTextEomji(item.getContent(),contentTxt.getTextSize());  
		contentTxt.setText(msg); 
		contentTxt.setOnLongClickListener(new View.OnLongClickListener(){
			  
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		Helper.removeUnderlines(contentTxt);
	}
}
