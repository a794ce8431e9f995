/*
 * Shows a list of StudyPictureItem objects using the same study_item row layout as
 * StudyCacheAdapter, plus a time field. Each row is inflated once, its child views are kept in an
 * ItemHolder set as the view's tag, and every field is rewritten on each call because rows are
 * reused. The type icon is always hidden and the time view always shown, so no type-based choice
 * is made.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheAdapter extends BaseAdapter{
	/**
	 * The constructor stores the caller's list itself, so getCount and getView read its current
	 * contents.
	 */
	private ArrayList<StudyPictureItem> datas;
	
	public StudyPictureCacheAdapter(ArrayList<StudyPictureItem> datas) {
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
		// The position doubles as the id, so an id follows the slot, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyPictureItem item = datas.get(position);
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
			holder.newType = (ImageView) convertView.findViewById(R.id.new_imageview);
			holder.duration = (TextView) convertView.findViewById(R.id.duration_view);
			holder.typeView = (ImageView) convertView.findViewById(R.id.type_view);
			// time_view is the one child this adapter reads that StudyCacheAdapter leaves alone.
			holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
		
		// trim is called on the title, so getTitle must not return null.
		holder.title.setText(item.getTitle().trim());
		holder.newType.setVisibility(View.GONE);
		holder.stateView.setText("");
		holder.duration.setText(item.getDuration());
		// Visibility is set explicitly on every bind rather than relying on the layout's default.
		holder.timeView.setText(item.getTime());
		holder.timeView.setVisibility(View.VISIBLE);
		// The type icon is hidden for every picture item.
		holder.typeView.setVisibility(View.GONE);
		
		return convertView;
	}
	
	class ItemHolder {
		ImageView icon;
		TextView title;
		TextView stateView;
		ImageView newType;
		TextView duration;
		ImageView typeView;
		TextView timeView;
	}

}
