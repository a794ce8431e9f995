package com.norvetra.sharesdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Grid cells of ShareDialog: the platform icon above its title.
 */
public class ShareAdapter extends BaseAdapter {

	private ArrayList<PlatformModel> datas;

	/**
	 * Keeps the given list itself, so changes to it show after notifyDataSetChanged.
	 */
	public ShareAdapter(ArrayList<PlatformModel> datas) {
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
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false);
			mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.share_item_icon);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.share_item_title);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		PlatformModel model = datas.get(position);
		mViewHolder.iconView.setImageResource(model.getIconId());
		mViewHolder.titleView.setText(model.getTitle());
		return convertView;
	}

	public class ViewHolder {
		ImageView iconView;
		TextView titleView;
	}

}
