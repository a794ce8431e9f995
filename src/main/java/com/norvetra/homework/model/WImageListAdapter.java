/*
 * Shows BaseImage thumbnails as square cells with rounded corners and reports taps to a
 * GridImageOnClickListener. Each constructor sets the corner radius on the shared
 * NorvetraImageLoader instance, so creating an adapter changes the radius for every later
 * loadCircularRadius call as well. The cell side is 92dp, converted to pixels, unless the second
 * constructor supplies a pixel width.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.List;

public class WImageListAdapter extends BaseAdapter {

	private List<BaseImage> listItem;
	private int itemWidth;
	private GridImageOnClickListener listener;

	public WImageListAdapter(Context context, List<BaseImage> list) {
		listItem = list;
		// The 92dp default is converted to pixels once, at construction.
		itemWidth = Helper.dip2px(context, 92);
		int radius = Helper.dip2px(context, 10);
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
	}
	
	/**
	 * The width argument is already in pixels and is used for both the cell's width and its
	 * height.
	 */
	public WImageListAdapter(Context context, List<BaseImage> list, int width) {
		listItem = list;
		this.itemWidth = width;
		int radius = Helper.dip2px(context, 10);
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
	}
	
	public void setListener(GridImageOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public BaseImage getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView mItemView;
		if (convertView == null) {
			mItemView = new ItemView();
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.image_item, parent, false);
			mItemView.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			mItemView.srcView = (ImageView) convertView.findViewById(R.id.image_src_icon);
			// Square layout params are applied only when a cell is first created, and recycled
			// cells keep them. This is why itemWidth must not change after the adapter is built.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}

		final BaseImage imageItem = getItem(position);
		// A fresh listener is attached on every bind and captures this position and item, so a
		// recycled cell always reports what it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, imageItem);
				}
			}
		});
		
		NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), imageItem.getSmallImage(), mItemView.imageView);
		return convertView;
	}

	/**
	 * Cached in the cell's tag so that recycled cells skip the findViewById lookups.
	 */
	class ItemView {
		ImageView imageView;
		ImageView srcView;
	}
	
	public interface GridImageOnClickListener {
		
		public void onItemClick(int position, BaseImage item);
	}
}
