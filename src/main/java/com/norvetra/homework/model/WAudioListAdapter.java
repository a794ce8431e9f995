/*
 * Feeds a list of AudioItems to a list view and draws each one as an AudioContainterItemView
 * labelled with its duration. The delete listener set through setOnDelListener is handed to every
 * row. Whether that listener is null also decides whether each row's delete button is enabled, so
 * rows are read-only until a listener is set.
 */
package com.norvetra.homework.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.homework.AudioContainterItemView;

import java.util.List;

public class WAudioListAdapter extends BaseAdapter{

	private List<AudioItem> listItem;
	private ChatPlayManager playManager;
	
	private AudioContainterItemView.AudioViewOnClickListener deleteListener;
	
	public WAudioListAdapter(List<AudioItem> list, ChatPlayManager playManager){
		this.playManager = playManager;
		listItem = list;
	}
	
	public void setOnDelListener(AudioContainterItemView.AudioViewOnClickListener l){
		this.deleteListener = l;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AudioContainterItemView itemView;
		// Any recycled view is cast back to AudioContainterItemView, which holds only while this
		// adapter is the sole creator of its rows.
		if(convertView==null){
			itemView = new AudioContainterItemView(parent.getContext());
			convertView = itemView;
		}else{
			itemView = (AudioContainterItemView) convertView;
		}
		// Runs on every bind, recycled rows included, so a listener changed later reaches rows
		// only when they are redrawn.
		itemView.setOnClickDelListener(deleteListener);
		itemView.setDeleteBtnEnabled(deleteListener!=null);
		
		final AudioItem mItem = getItem(position);
		// The label is the duration followed by a double-quote sign; for example, a duration of 12
		// shows as 12".
		itemView.setValue(position, mItem.getDuration()+"\"");
		if(playManager!=null){
			
		}
		return convertView;
	}
}
