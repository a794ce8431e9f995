/*
 * Supplies square thumbnail cells for an AbsListView from the caller's list of DynamicVideo items.
 * getView inflates a cell once and caches its two image views in an ItemView tag. On every bind it
 * resets the overlay icon, rebinds the click handlers and loads the thumbnail path through
 * NorvetraImageLoader. Taps and long presses on the overlay go to the optional
 * VideoItemOnClickListener along with the item's position.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.List;

public class WVideoListAdapter extends BaseAdapter {

	/**
	 * The caller's own list; getCount and getItem read it on each call, so it must be non-null.
	 */
	private List<DynamicVideo> listItem;
	/**
	 * Side length in pixels of every cell; it also sets the overlay padding.
	 */
	private int itemWidth;
	/**
	 * May stay null; both handlers check it before calling.
	 */
	private VideoItemOnClickListener listener;

	public interface VideoItemOnClickListener {
		public void onClickItem(final int position, DynamicVideo videoItem);

		public void onLongClickItem(final int position,
									DynamicVideo videoItem);
	}

	public void setListener(VideoItemOnClickListener listener) {
		this.listener = listener;
	}

	public WVideoListAdapter(Context context, List<DynamicVideo> list,
							 int itemWidth) {
		super();
		this.listItem = list;
		this.itemWidth = itemWidth;
		Helper.dip2px(context, 2.0F);
	}

	@Override
	public int getCount() {

		return listItem.size();
	}

	@Override
	public DynamicVideo getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.image_item, parent, false);
			mItemView.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			mItemView.srcView = (ImageView) convertView
					.findViewById(R.id.image_src_icon);

			// Forces a square cell of itemWidth by itemWidth, whatever the layout file declares.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);

			// Example: itemWidth 200 gives pad 50, so the icon draws in the central 100x100 area.
			int pad = itemWidth / 4;
			mItemView.srcView.setPadding(pad, pad, pad, pad);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		mItemView.srcView.setImageResource(R.drawable.video_thumb_icon_white);

		final DynamicVideo videoItem = getItem(position);

		// The handlers are replaced on every bind, so a recycled view reports the current position
		// and item, not the ones it first showed.
		mItemView.srcView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickItem(position, videoItem);
				}
			}
		});

		mItemView.srcView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onLongClickItem(position, videoItem);
				}
				// Returning true consumes the long press, so the ordinary click does not also
				// fire.
				return true;
			}
		});
		NorvetraImageLoader.getInstance().load(convertView.getContext(),
				videoItem.getThumbPath(), mItemView.imageView);
		return convertView;
	}

	/**
	 * Stored as the cell's tag, so findViewById runs only when a cell is first inflated.
	 */
	class ItemView {
		ImageView imageView;
		ImageView srcView;
	}

}
