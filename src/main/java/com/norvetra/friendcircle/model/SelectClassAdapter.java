/*
 * Checkbox list adapter over ClassItem entries that keeps the chosen ones as a separate list of id
 * strings. The add, remove, select-all and clear methods change only that id list, and getView
 * reads it to pick the checked or unchecked icon. None of these methods refreshes the list, so
 * callers must call notifyDataSetChanged to redraw the rows.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.ClassItem;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class SelectClassAdapter extends BaseAdapter {
	
	private ArrayList<ClassItem> datas;
	
	private ArrayList<String> classIds;
	
	public SelectClassAdapter(ArrayList<ClassItem> datas) {
		this.datas = datas;
		// The capacity is sized to the item count, which is the most ids selectAll can add when
		// ids are distinct. The list starts empty, so nothing is selected at first.
		classIds = new ArrayList<String>(datas.size());
	}
	
	/**
	 * Returns the live list, so edits made by the caller change the selection directly.
	 */
	public ArrayList<String> getClassIds() {
		return classIds;
	}
	
	/**
	 * 增加id
	 * @param id
	 */
	public void addClassId(String id) {
		// The contains check keeps each id at most once. This is what lets removeClassId, which
		// drops only one occurrence, fully deselect an id.
		if(!classIds.contains(id)) {
			classIds.add(id);
		}
	}
	
	/**
	 * 移除id
	 * @param id
	 */
	public void removeClassId(String id) {
		classIds.remove(id);
	}
	
	
	/**
	 * 全选id
	 */
	public void selectAll() {
		// Clearing first and then adding through addClassId leaves exactly one copy of each
		// distinct item id, in the order of datas.
		removeAll();
		for (ClassItem item : datas) {
			addClassId(item.getId());
		}
	}
	
	/**
	 * 自身移除id
	 */
	public void removeAll() {
		classIds.clear();
	}
	
	// 选中的数量
	public int getSelectCount() {
		return classIds.size();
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_class_item, null);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.class_title);
			mViewHolder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		ClassItem classData = datas.get(position);
		mViewHolder.titleView.setText(classData.getName());
		// Selection is matched by id, not by position, so it survives a reordering of datas as
		// long as the ids stay the same.
		if (classIds.contains(classData.getId())) {
			mViewHolder.selectState.setImageResource(R.drawable.checkbox_select);
		} else {
			mViewHolder.selectState.setImageResource(R.drawable.checkbox_normal);
		}
		return convertView;
	}
	
	
	public class ViewHolder {
		TextView titleView;
		ImageView selectState;
	}

}
