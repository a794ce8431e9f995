/*
 * Renders one bottom-navigation tab as an icon plus a message badge inflated from a layout. The
 * selected state is kept on the icon view, and isSelected reads it back from there. select can
 * also tint the icon with the colour and enable flag that initValue stores.
 */
package com.norvetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ihimee.chs.R;

public class BottomNavItem extends RelativeLayout{

	private ImageView iconView;
	private ImageView messageView;
	private int colorFilter;
	private boolean colorFilterEnable;
	
	public BottomNavItem(Context context) {
		this(context,null);
	}
	
	public BottomNavItem(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public BottomNavItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.bottom_nav_item, this,true);
		iconView = (ImageView) findViewById(R.id.bottom_nav_icon);
		messageView = (ImageView) findViewById(R.id.bottom_nav_message);
	}
	
	public void initValue(int resID,int colorFilter,boolean colorFilterEnable){
		iconView.setImageResource(resID);
		this.colorFilter = colorFilter;
		this.colorFilterEnable = colorFilterEnable;
	}
	
	public void select(boolean checked){
		iconView.setSelected(checked);
		// A colorFilter of -1 leaves the tint untouched. Otherwise the colour is applied only to a
		// checked tab with the tint enabled, and every other case resets the filter to 0.
		if(colorFilter != -1){
			if(colorFilterEnable && checked){
				iconView.setColorFilter(colorFilter);
			}else{
				iconView.setColorFilter(0);
			}
		}
	}
	
	/**
	 * Reports the icon's selected state, not the state of this container.
	 */
	@Override
	public boolean isSelected() {
		return iconView.isSelected();
	}
	
	public void setMessageVisiable(boolean visiable){
		messageView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
	}
	
}
