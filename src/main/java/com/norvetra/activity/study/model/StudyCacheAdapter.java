/*
 * Shows a list of StudyItem objects as rows of the study_item layout through a BaseAdapter.
 * getView inflates a row only when no recycled view is passed in, keeps its child views in an
 * ItemHolder stored as the view's tag, and reads that holder back on later calls. Each call then
 * rewrites every field, because a reused row still shows whatever it was last bound to. The type
 * icon comes from getFileType2: audio, video and picture book have their own drawables, and every
 * other type clears the icon.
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

public class StudyCacheAdapter extends BaseAdapter{
	/**
	 * The constructor stores the caller's list itself rather than a copy, so getCount and getView
	 * read whatever the list holds when they run.
	 */
	private ArrayList<StudyItem> datas;
	
	public StudyCacheAdapter(ArrayList<StudyItem> datas) {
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
		// The position doubles as the id, so an id follows the slot rather than the item if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyItem item = datas.get(position);
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			// Inflated without a parent; the list view attaches the returned row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title_view);
			holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
			holder.newType = (ImageView) convertView.findViewById(R.id.new_imageview);
			holder.duration = (TextView) convertView.findViewById(R.id.duration_view);
			holder.typeView = (ImageView) convertView.findViewById(R.id.type_view);
			
			// The holder is stored as the tag so the else branch can recover the child views
			// without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
		
		// trim is called on the title, so getTitle must not return null here.
		holder.title.setText(item.getTitle().trim());
		// The new badge and the state text are always blank in this list.
		holder.newType.setVisibility(View.GONE);
		holder.stateView.setText("");
		holder.duration.setText(item.getDuration());
		
		StudyItemType fileType = item.getFileType2();
		if (fileType == StudyItemType.AUDIO) {
			holder.typeView.setImageResource(R.drawable.music_icon);
		} else if (fileType == StudyItemType.VIDEO) {
			holder.typeView.setImageResource(R.drawable.video_icon);
		} else if (fileType == StudyItemType.PICTURE_BOOK) {
			holder.typeView.setImageResource(R.drawable.interactive_icon);
		} else {
			// Clearing the image stops a recycled row from keeping the icon of the item it showed
			// before.
			holder.typeView.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	class ItemHolder {
		ImageView icon;
		TextView title;
		TextView stateView;
		ImageView newType;
		TextView duration;
		ImageView typeView;
	}

}
