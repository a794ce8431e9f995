package com.norvetra.activity.news;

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
 * 新闻列表: one row per NewsItem (picture, title, source and date).
 * It keeps the list it is given, so callers add to that list and call notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {
	private ArrayList<NewsItem> datas;

	public NewsAdapter(ArrayList<NewsItem> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_news_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.news_image);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.source = (TextView) convertView.findViewById(R.id.news_source);
			holder.date = (TextView) convertView.findViewById(R.id.news_date);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		NewsItem item = datas.get(position);
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImage(), holder.image);
		holder.title.setText(item.getTitle());
		holder.source.setText(item.getSource());
		holder.date.setText(item.getDate());
		return convertView;
	}

	static class ItemHolder {
		ImageView image;
		TextView title;
		TextView source;
		TextView date;
	}
}
