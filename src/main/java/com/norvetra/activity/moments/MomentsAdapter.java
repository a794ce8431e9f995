package com.norvetra.activity.moments;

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
 * 精彩瞬间列表: one row per MomentsItem (picture, title, time and number of comments).
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class MomentsAdapter extends BaseAdapter {
	private ArrayList<MomentsItem> datas;

	public MomentsAdapter(ArrayList<MomentsItem> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_moments_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.moments_image);
			holder.title = (TextView) convertView.findViewById(R.id.moments_title);
			holder.time = (TextView) convertView.findViewById(R.id.moments_time);
			holder.commentNum = (TextView) convertView.findViewById(R.id.moments_comment_num);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		MomentsItem item = datas.get(position);
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImage(), holder.image);
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());
		holder.commentNum.setText(String.valueOf(item.getCommentNum()));
		return convertView;
	}

	static class ItemHolder {
		ImageView image;
		TextView title;
		TextView time;
		TextView commentNum;
	}
}
