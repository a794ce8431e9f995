/*
 * Base row for chat messages: the constructor builds a vertical column holding a date label and a
 * horizontal row, creates avatar, status icon and spinner unattached, then lets the subclass's
 * initBelowLayout add them to the row in its own order. Each bind through setInfo sets the date,
 * shows the indicator for the send state, loads the avatar and finally calls the subclass's
 * setDetailsInfo.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

/**
 * 
 * 功能描述：聊天消息通用布局
 *    
 */
public abstract class ChatItemView extends LinearLayout {

	public ChatItemView(Context context) {
		super(context);
		init();
	}
	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected ImageView avatar;
	private TextView dateTxt;
	protected LinearLayout layout;
	protected int pad;
	protected int width;
	protected ProgressBar progressBar;
	protected ImageView stateImg;
	
	
	/**
	 * Receives the user actions that this view and its subclasses forward, each with the bound
	 * ChatItem.
	 */
	public interface ChatCallBack{
		void onClickUnSendView(ChatItem item);
		void onLongClickView(ChatItem item);
		void onClickView(ChatItemView chatItemView,int position,ChatItem item);
		void onImageVoiceIconClick(ChatItemView chatItemView,int position,ChatItem item);
		void onPhotoDLSuccess(ChatItem item);
		void onAvatorClick(ChatItem item);
	}
	
	private void init(){
		setOrientation(VERTICAL);
		width = getResources().getDisplayMetrics().widthPixels;
		pad = Helper.dip2px(getContext(), 8);
		
		setPadding(0, pad, 0, pad);
		
		initDateTxt();
		initLayout();
		initAvatar();
		initState();
		initProgressBar();
		
		// Runs last, so layout, avatar, stateImg and progressBar exist; it runs inside the
		// superclass constructor, before any subclass field initializers.
		initBelowLayout();
	}

	private void initDateTxt(){
		dateTxt = new TextView(getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The view is not laid out yet, so getLeft, getTop and getRight return 0 and only the
		// bottom margin of pad applies.
		mParams.setMargins(getLeft(), getTop(), getRight(), pad);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		dateTxt.setTextColor(Color.WHITE);
		dateTxt.setTextSize(12);

		dateTxt.setBackgroundResource(R.drawable.chat_time_bg);
		int mpadding = Helper.dip2px(getContext(), 2);
		
		dateTxt.setPadding(pad, mpadding, pad, mpadding);
		addView(dateTxt,mParams);
	}
	private void initLayout(){
		layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(HORIZONTAL);
		// The row wraps its content, which lets a subclass move it with gravity inside this
		// vertical parent.
		addView(layout, params);
	}
	
	private void initAvatar(){
		avatar = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 42);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
		params.setMargins(pad, 0, pad, 0);
		
		avatar.setLayoutParams(params);
	}
	private void initState(){
		stateImg = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,mWidth);
		params.rightMargin = 5;
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		
		// Always the failure icon; setInfo makes it visible only for items in the FAIL state.
		stateImg.setImageResource(R.drawable.msg_state_fail);
		stateImg.setLayoutParams(params);
	}
	private void initProgressBar(){
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(params);
	}
	
	/**
	 * 仅仅是语音聊天需要
	 */
	public void hideUnRead(){
		
	}
	/**
	 * 
	 * @param position 该对象在mList所在的位置
	 * @param item
	 * @param chatCallBack 回调函数
	 */
	public void setInfo(final int position,final ChatItem item,final ChatCallBack chatCallBack) {
		// The date label shows only for items flagged to show time; others get GONE so it takes no
		// space.
		if (item.isTimeShow()) {
			dateTxt.setVisibility(View.VISIBLE);
			dateTxt.setText(DateFormat.formatChatTime(getContext(), item.getDate()));
		} else {
			dateTxt.setVisibility(View.GONE);
		}
		//发送状态
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);
		// Both indicators are hidden above so a rebound view drops the previous item's state; from
		// here PROGRESS shows the spinner, FAIL the clickable icon, and any other state leaves
		// both hidden.
		int type = item.getSendType();
		if(type == ChatState.PROGRESS.value){
			progressBar.setVisibility(View.VISIBLE);
		}else if(type == ChatState.FAIL.value){
			stateImg.setVisibility(View.VISIBLE);
			// chatCallBack must be non-null here and in the subclass listeners; only the avatar
			// click checks for null.
			stateImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chatCallBack.onClickUnSendView(item);
				}
			});
		}
		NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(), item.getSenderAvatar(), avatar);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatCallBack != null) {
					chatCallBack.onAvatorClick(item);
				}

			}
		});
		// Subclass content is bound last, after the shared parts.
		setDetailsInfo(position,item,chatCallBack);
	}

	abstract void setDetailsInfo(int itemPosition,ChatItem item,ChatCallBack chatCallBack);
	abstract void initBelowLayout();
}
