/*
 * Header for a friend-circle style feed, showing a cover image, the user's avatar and name, and a
 * new-message bar with its own avatar and text. Clicks on the cover, the avatar and the message
 * bar all go to one OnImageClickListener. That listener is read at click time, so it may be set or
 * replaced at any point, and clicks are ignored while it is null. NorvetraImageLoader does all
 * image loading.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

public class CustomHeaderView extends FrameLayout {

	private TextView userNameView;
	private ImageView coverImage;
	private ImageView headerImage;
	private LinearLayout newMsgLayout;
	private ImageView newMsgAvatarView;
	private TextView contentView;

	public interface OnImageClickListener {
		void onHeadClick(View view);
		void onCoverClick(View view);
		void onNewMsgClick(View view);
	}

	private OnImageClickListener mOnImageClickListener;

	public CustomHeaderView(Context context) {
		super(context);
		initView();
	}

	public CustomHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// childLayout is this view itself.
		FrameLayout childLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.jx_friendcircle_header, this);
		coverImage = (ImageView)childLayout.findViewById(R.id.cover_view);
		userNameView = (TextView)childLayout.findViewById(R.id.user_name);
		headerImage = (ImageView)childLayout.findViewById(R.id.avatar);
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onCoverClick(v);
				}
			}
		});
		headerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onHeadClick(v);
				}
			}
		});
		userNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Draws a black shadow offset 1 px right and 1 px down with a 1 px blur radius behind the
		// name.
		userNameView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		// Plain findViewById here searches the same tree as childLayout.findViewById above.
		newMsgLayout = (LinearLayout)findViewById(R.id.new_msg_layout);
		newMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onNewMsgClick(v);
				}
			}
		});
		newMsgAvatarView = (ImageView)findViewById(R.id.new_msg_avatar);
		contentView = (TextView)findViewById(R.id.content);
	}

	public void setTitle(String title) {
		userNameView.setText(title);
	}

	/**
	 * The avatar is loaded as a circular image into headerImage, while the name goes to
	 * userNameView.
	 */
	public void setInfo(String title, String headURL) {
		setTitle(title);
		NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(),headURL,headerImage);
	}

	// 朋友圈背景封面
	public void setCoverImageURL(String coverURL) {
		NorvetraImageLoader.getInstance().load(getContext(),coverURL,coverImage);
	}

	public void setOnImageClickListener(OnImageClickListener mOnImageClickListener) {
		this.mOnImageClickListener = mOnImageClickListener;
	}

	/**
	 * Each call replaces the text and avatar, so the bar shows only the latest message.
	 */
	public void addNewMessage(String avatar, String content) {
		newMsgLayout.setVisibility(View.VISIBLE);
		contentView.setText(content);
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(),avatar,newMsgAvatarView);
	}

	public void removeNewMessage() {
		// GONE removes the bar from layout entirely, so it takes no space until addNewMessage
		// shows it again.
		newMsgLayout.setVisibility(View.GONE);
	}
}
