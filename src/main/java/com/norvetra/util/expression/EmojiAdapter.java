package com.norvetra.util.expression;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * The cells of one emoji page: each shows the emoji's image, and a tap hands the emoji to the
 * listener.
 */
public class EmojiAdapter extends BaseAdapter {

	private ArrayList<EmojiItem> faceList;
	private EmojiContainer.OnEmojiClickListener listener;

	public EmojiAdapter(ArrayList<EmojiItem> faceList, EmojiContainer.OnEmojiClickListener listener) {
		this.faceList = faceList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return faceList == null ? 0 : faceList.size();
	}

	@Override
	public EmojiItem getItem(int position) {
		return faceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(parent.getContext());
			int size = Helper.dip2px(parent.getContext(), 30);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		final EmojiItem item = getItem(position);
		if (item.getValue() > 0) {
			imageView.setImageResource(item.getValue());
		} else {
			imageView.setImageDrawable(null);
		}
		imageView.setContentDescription(item.getKey());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEmojiClick(item);
				}
			}
		});
		return imageView;
	}
}
