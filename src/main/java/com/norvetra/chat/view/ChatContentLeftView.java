/*
 * Renders an incoming text message: the base ChatItemView builds the shared parts, then this class
 * puts the avatar before a text bubble so the row reads from the left. Each bind fills the bubble
 * with emoji-formatted text whose links are tappable and sends long presses to the callback.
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

public class ChatContentLeftView extends ChatItemView {

	public ChatContentLeftView(Context context) {
		super(context);
	}

	public ChatContentLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private TextView contentTxt;

	/**
	 * Runs from the base constructor, before this class's field initializers, so contentTxt must
	 * keep having no initializer or it would be reset to null afterwards.
	 */
	@Override
	void initBelowLayout() {
		initContent();
		layout.addView(avatar);
		layout.addView(contentTxt);
	}
	
	private void initContent(){
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int mWidth = Helper.dip2px(getContext(), 100);
		// Caps bubble width at the display width less 100 dp; if that converts to 300 px on a 1080
		// px screen, the cap is 780 px.
		int w = DeviceUtil.getDisplayWidth(getContext())-mWidth;
		contentTxt.setMaxWidth(w);
		contentTxt.setBackgroundResource(R.drawable.chatfrom_bg);
		contentTxt.setTextColor(Color.BLACK);
		contentTxt.setTextSize(15);
		contentTxt.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		contentTxt.setLayoutParams(params);
		contentTxt.setLinkTextColor(getResources().getColor(R.color.link));
		contentTxt.setAutoLinkMask(Linkify.ALL);  
		contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	void setDetailsInfo(int position,final ChatItem item,final ChatCallBack chatCallBack) {
		// The current text size is passed so emoji are scaled to the 15 sp text set in
		// initContent.
		SpannableString msg = EmojiUtil.getInstance(getContext()).formatTextEomji(item.getContent(),contentTxt.getTextSize());  
		contentTxt.setText(msg);
		contentTxt.setOnLongClickListener(new View.OnLongClickListener(){
			  
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		// Called after setText, which is where the auto-link mask set in initContent adds the link
		// spans.
		Helper.removeUnderlines(contentTxt);
	}
}
