/*
 * List adapter that draws each DynamicMessage as a row: avatar, nickname, formatted time, a
 * preview on one side, and a body that is emoji text, a voice clip or a praise icon. getMsgType is
 * compared with DynamicType codes to choose the preview. getType is compared with CommentType
 * codes to choose the body. The constructor sets a 5dp corner radius and a default avatar on the
 * image loader singleton, and loadCircularRadius later uses that singleton for each avatar.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class NewMessageAdapter extends BaseAdapter {
	
	private ArrayList<DynamicMessage> datas;
	
	public NewMessageAdapter(Context context, ArrayList<DynamicMessage> datas) {
		this.datas = datas;
		int defaultValue = Helper.dip2px(context, 5);
		NorvetraImageLoader.getInstance().setCircularRadius(defaultValue, R.drawable.avatar_default_circle_two);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_new_message_item, null);
			mViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
			mViewHolder.previewView = (ImageView) convertView.findViewById(R.id.preview_view);
			mViewHolder.previewTextView = (TextView) convertView.findViewById(R.id.preview_text_view);
			mViewHolder.praiseView = (ImageView) convertView.findViewById(R.id.praise_view);
			mViewHolder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
			mViewHolder.descView = (TextView) convertView.findViewById(R.id.desc_view);
			mViewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
			mViewHolder.commentView = (CommentPlayView) convertView.findViewById(R.id.comment_play_view);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		DynamicMessage message = datas.get(position);
		// Only the TEXT code shows the text preview; any other msgType, IMAGE, VIDEO and MESSAGE
		// included, loads getPhotoPath as an image. Both branches set the visibility of both views
		// because rows are recycled and may hold the other state.
		if (message.getMsgType() == DynamicType.TEXT.value) {
			mViewHolder.previewView.setVisibility(View.INVISIBLE);
			mViewHolder.previewTextView.setVisibility(View.VISIBLE);
			mViewHolder.previewTextView.setBackgroundColor(parent.getResources().getColor(R.color.white_smoke));
			mViewHolder.previewTextView.setText(message.getDesc());
		} else {
			mViewHolder.previewTextView.setVisibility(View.INVISIBLE);
			mViewHolder.previewView.setVisibility(View.VISIBLE);
			NorvetraImageLoader.getInstance().load(convertView.getContext(), message.getPhotoPath(), mViewHolder.previewView);
		}
		NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), message.getHeadImage(), mViewHolder.avatarView);
		mViewHolder.usernameView.setText(message.getNickName());
		String timeStr = DateFormat.formatPhotoTime(parent.getContext(), message.getTime());
		mViewHolder.timeView.setText(timeStr);
		// All three body views are hidden first so a recycled row keeps nothing from its previous
		// message. A type that matches none of the CommentType codes leaves the body empty.
		mViewHolder.descView.setVisibility(View.GONE);
		mViewHolder.commentView.setVisibility(View.GONE);
		mViewHolder.praiseView.setVisibility(View.GONE);
		if (message.getType() == CommentType.TEXT.type) {
			mViewHolder.descView.setVisibility(View.VISIBLE);
			// The emoji images are sized from the description view's text size so they line up
			// with the surrounding text.
			SpannableString msg = EmojiUtil.getInstance(parent.getContext()).formatTextEomji(
					message.getContent(), mViewHolder.descView.getTextSize());
			mViewHolder.descView.setText(msg);
		} else if (message.getType() == CommentType.VOICE.type) {
			mViewHolder.commentView.setVisibility(View.VISIBLE);
			mViewHolder.commentView.setInfo(message.getVoiceDuration(), message.getVoicePath());
		} else if (message.getType() == CommentType.PRAISE.type) {
			mViewHolder.praiseView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views on its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView avatarView;
		ImageView previewView;
		TextView previewTextView;
		ImageView praiseView;
		TextView usernameView;
		TextView descView;
		TextView timeView;
		CommentPlayView commentView;
	}

}
