package com.norvetra.activity.havefun;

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
 * 趣味学习列表: one row per HaveFunItem (picture, title and description).
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class HaveFunAdapter extends BaseAdapter {
	private ArrayList<HaveFunItem> datas;

	public HaveFunAdapter(ArrayList<HaveFunItem> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_have_fun_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.have_fun_image);
			holder.title = (TextView) convertView.findViewById(R.id.have_fun_title);
			holder.desc = (TextView) convertView.findViewById(R.id.have_fun_desc);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		HaveFunItem item = datas.get(position);
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImage(), holder.image);
		holder.title.setText(item.getTitle());
		holder.desc.setText(item.getDesc());
		return convertView;
	}

	static class ItemHolder {
		ImageView image;
		TextView title;
		TextView desc;
	}
}
