/*
 * Grid adapter that shows one square, center-cropped image cell for each string in the supplied
 * list, loading each one through the shared image loader. An entry equal to "+" shows the
 * add-photo icon instead of being loaded. The list is kept by reference, so changes to it appear
 * only once the adapter is told its data changed.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class DynamicImageAdapter extends BaseAdapter {
	
	private ArrayList<String> mImages;
	
	public DynamicImageAdapter(ArrayList<String> images) {
		mImages = images;
	}
	
	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ItemHolder mItemHolder;
		if (convertView == null) {
			mItemHolder = new ItemHolder();
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.imageview_layout, null);
			mItemHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			
			// The cell side is a quarter of the screen width after an 80dp margin, rounded to
			// pixels; e.g. a 1080px-wide screen at density 3 gives pad 240 and a side of
			// (1080-240)/4 = 210px.
			int width = viewGroup.getResources().getDisplayMetrics().widthPixels;
			float density = viewGroup.getResources().getDisplayMetrics().density;
			final int pad = (int) (density * 80 + 0.5f);
			final int gridItemLong = (width - pad) / 4;
			mItemHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(gridItemLong, gridItemLong));
			mItemHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			convertView.setTag(mItemHolder);
		} else {
			mItemHolder = (ItemHolder) convertView.getTag();
		}
		// The background is set on every bind, recycled views included, so each cell keeps the
		// same frame whatever it showed before.
		mItemHolder.imageView.setBackgroundResource(R.drawable.item_background);
		// equals is called on the element itself, so a null entry in the list would throw here.
		if (mImages.get(position).equals("+")) {
			mItemHolder.imageView.setImageResource(R.drawable.icon_photo_add);
		} else {
			NorvetraImageLoader.getInstance().load(convertView.getContext(), mImages.get(position), mItemHolder.imageView);
		}
		return convertView;
	}
	
	class ItemHolder {
		ImageView imageView;
	}

}
