package com.norvetra.activity.followme;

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
 * 跟我学列表: one row per FollowMeItem (picture, title, category and range, duration); a video
 * row shows the play mark on its picture.
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class FollowMeAdapter extends BaseAdapter {
	private ArrayList<FollowMeItem> datas;

	public FollowMeAdapter(ArrayList<FollowMeItem> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_follow_me_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.follow_image);
			holder.videoMark = (ImageView) convertView.findViewById(R.id.follow_video_mark);
			holder.title = (TextView) convertView.findViewById(R.id.follow_title);
			holder.category = (TextView) convertView.findViewById(R.id.follow_category);
			holder.duration = (TextView) convertView.findViewById(R.id.follow_duration);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		FollowMeItem item = datas.get(position);
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImage(), holder.image);
		holder.videoMark.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
		holder.title.setText(item.getTitle());
		holder.category.setText(formatCategory(item));
		holder.duration.setText(item.getDuration());
		return convertView;
	}

	/** "category · range", leaving out an empty part */
	private String formatCategory(FollowMeItem item) {
		String category = item.getCategory() == null ? "" : item.getCategory();
		String range = item.getUseRange() == null ? "" : item.getUseRange();
		if (category.length() == 0 || range.length() == 0) {
			return category + range;
		}
		return category + " · " + range;
	}

	static class ItemHolder {
		ImageView image;
		ImageView videoMark;
		TextView title;
		TextView category;
		TextView duration;
	}
}
