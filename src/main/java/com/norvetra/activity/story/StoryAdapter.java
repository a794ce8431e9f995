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
 * 故事列表: one row per StoryItem (cover, title, description, duration and date); the
 * mark on the cover tells a video story from an audio one.
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class StoryAdapter extends BaseAdapter {
	private ArrayList<StoryItem> datas;

	public StoryAdapter(ArrayList<StoryItem> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_story_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.story_image);
			holder.typeView = (ImageView) convertView.findViewById(R.id.story_type);
			holder.title = (TextView) convertView.findViewById(R.id.story_title);
			holder.desc = (TextView) convertView.findViewById(R.id.story_desc);
			holder.duration = (TextView) convertView.findViewById(R.id.story_duration);
			holder.date = (TextView) convertView.findViewById(R.id.story_date);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		StoryItem item = datas.get(position);
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImage(), holder.image);
		holder.typeView.setImageResource(item.getType() == StoryType.VIDEO.getValue() ? R.drawable.play_video_normal : R.drawable.play_normal);
		holder.title.setText(item.getTitle());
		holder.desc.setText(item.getDesc());
		holder.duration.setText(item.getDuration());
		holder.date.setText(item.getDate());
		return convertView;
	}

	static class ItemHolder {
		ImageView image;
		ImageView typeView;
		TextView title;
		TextView desc;
		TextView duration;
		TextView date;
	}
}
