/*
 * Lays out a grid of function entries, each with an icon and a name, and reports a tapped entry to
 * one listener. Every constructor inflates the layout and finds the grid. setAdapter then wraps
 * the given list in an adapter whose rows read the listener only when tapped, so the listener may
 * be set before or after the data.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.List;

public class FunctionContainer extends LinearLayout{

	private GridView mGridVeiw;
	

	public FunctionContainer(Context context) {
		super(context);
		initView();
	}
	
	public FunctionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	
	public FunctionContainer(Context context,List<FunsItem> dataList,IFunctionListener listener){
		super(context);
		initView();
		onClickFunction(listener);
		setAdapter(dataList);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.function_viewpage,
				this);
		mGridVeiw = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * Each call replaces the grid's adapter with a new one that holds a reference to the given
	 * list.
	 */
	public void setAdapter(List<FunsItem> dataList) {
		FunsAdapter mFunsAdapter = new FunsAdapter(dataList);
		mGridVeiw.setAdapter(mFunsAdapter);
	}

	private IFunctionListener mIFunctionListener;

	public void onClickFunction(IFunctionListener l) {
		this.mIFunctionListener = l;
	}

	public interface IFunctionListener {
		public void onClickFunction(FunsItem mFunsItem);
	}

	/**
	 * Holds one row's views and is stored in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class FunsHander {
		public ImageView iconView;
		public TextView nameView;
	}

	class FunsAdapter extends BaseAdapter {

		private List<FunsItem> dataList;

		FunsAdapter(List<FunsItem> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FunsHander mFunsHander;
			if (convertView == null) {
				mFunsHander = new FunsHander();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.emoji_item_apps, parent, false);
				mFunsHander.iconView = (ImageView) convertView
						.findViewById(R.id.image_icon);
				mFunsHander.nameView = (TextView) convertView
						.findViewById(R.id.title_view);
				convertView.setTag(mFunsHander);
			} else {
				mFunsHander = (FunsHander) convertView.getTag();
			}

			// The click listener is replaced on each bind, so a recycled row reports the item now
			// at this position and not the one it first showed.
			final FunsItem mFunsItem = dataList.get(position);
			mFunsHander.iconView.setImageResource(mFunsItem.getIconId());
			// Both values are resource IDs: one for an image and one for a string.
			mFunsHander.nameView.setText(mFunsItem.getNameId());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIFunctionListener != null)
						mIFunctionListener.onClickFunction(mFunsItem);
				}
			});
			return convertView;
		}
	}

}
