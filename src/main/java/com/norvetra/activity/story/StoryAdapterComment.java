package com.norvetra.activity.story;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 故事评论列表: one row per comment (avatar, nickname and text; an audio comment shows its
 * duration).
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class StoryAdapterComment extends BaseAdapter {
	private ArrayList<StoryItemDesc> datas;

	public StoryAdapterComment(ArrayList<StoryItemDesc> datas) {
		super();
		this.datas = datas;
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
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_story_comment_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
			holder.nickName = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		StoryItemDesc item = datas.get(position);
		NorvetraImageLoader.getInstance().loadAvatarCircular(convertView.getContext(), item.getAvatarUrl(), holder.avatar);
		holder.nickName.setText(item.getNickName());
		if (item.getType() == StoryCommentType.AUDIO.getValue()) {
			holder.content.setText(item.getDuration() + "\"");
		} else {
			holder.content.setText(item.getContent());
		}
		return convertView;
	}

	static class ItemHolder {
		ImageView avatar;
		TextView nickName;
		TextView content;
	}
}
