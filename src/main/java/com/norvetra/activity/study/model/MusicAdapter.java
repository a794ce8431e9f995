package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.audiopaly.MusicPlayer;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 播放列表: one row per track (title, duration). The row at the player's position is marked as
 * the one playing; callers refresh it with notifyDataSetChanged when the track changes.
 */
public class MusicAdapter extends BaseAdapter {
	private ArrayList<StudyItem> list;
	private MusicPlayer player;

	public MusicAdapter(ArrayList<StudyItem> list, MusicPlayer player) {
		super();
		this.list = list;
		this.player = player;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_play_item, parent, false);
			holder.playingView = (ImageView) convertView.findViewById(R.id.music_item_playing);
			holder.title = (TextView) convertView.findViewById(R.id.music_item_title);
			holder.duration = (TextView) convertView.findViewById(R.id.music_item_duration);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		StudyItem item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.duration.setText(item.getDuration());

		boolean current = player != null && player.getPosition() == position;
		holder.playingView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
		holder.title.setSelected(current);
		holder.duration.setSelected(current);
		return convertView;
	}

	static class ItemHolder {
		ImageView playingView;
		TextView title;
		TextView duration;
	}
}
