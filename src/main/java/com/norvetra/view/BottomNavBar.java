/*
 * Implements a four-tab bottom navigation bar. The constructor inflates four BottomNavItem
 * children and reads each tab's icon resource, the starting tab and the tint settings from XML
 * attributes, then marks exactly one tab as current. Taps, programmatic selection and state
 * restore all go through onClick. onClick lets an optional state listener veto the change, moves
 * the selected flag from the old current tab to the new one, and then notifies the click listener.
 * The current tab's index is saved into a parcel and selected again on restore.
 */
package com.norvetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class BottomNavBar extends LinearLayout implements View.OnClickListener{

	private BottomNavItem tabView1,tabView2,tabView3,tabView4;
	/**
	 * Tab now shown as selected. The constructor sets it and only onClick replaces it afterwards,
	 * so it is non-null once construction succeeds.
	 */
	private BottomNavItem currentView;
	private IOnClickBottomNavListener listener;
	private IOnClickBottomNavStateListener stateListener;
	/**
	 * Defaults to -1 when navColorFilter is absent; the same value is handed to every tab.
	 */
	private int colorFilter;
	private boolean colorFilterEnable;
	
	public BottomNavBar(Context context) {
		this(context, null);
	}

	public BottomNavBar(Context context,@Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public BottomNavBar(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.BottomNav);
		// The finally block recycles the TypedArray even when a missing item attribute makes
		// initTabResView throw.
		try {
		int position = ta.getInt(R.styleable.BottomNav_navCurrentItem, 0);
		colorFilter = ta.getColor(R.styleable.BottomNav_navColorFilter, -1);
		colorFilterEnable = ta.getBoolean(R.styleable.BottomNav_navColorFilterEnable, false);
		// Must run before initTabResView, because the four tab fields stay null until the layout
		// is inflated.
		initView();
		// A starting position outside 0 to 3 falls back to the first tab; for example,
		// navCurrentItem = 5 selects tabView1.
		if(position < 0 || position > 3){
			position = 0;
		}
		initTabResView(tabView1,ta,R.styleable.BottomNav_navItem1,(position == 0));
		initTabResView(tabView2,ta,R.styleable.BottomNav_navItem2,(position == 1));
		initTabResView(tabView3,ta,R.styleable.BottomNav_navItem3,(position == 2));
		initTabResView(tabView4,ta,R.styleable.BottomNav_navItem4,(position == 3));
		} finally {
			ta.recycle();
		}
	}

	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.bottom_nav, this);
		tabView1 = (BottomNavItem) findViewById(R.id.bottom_nav_item1);
		tabView1.setOnClickListener(this);
		tabView2 = (BottomNavItem) findViewById(R.id.bottom_nav_item2);
		tabView2.setOnClickListener(this);
		tabView3 = (BottomNavItem) findViewById(R.id.bottom_nav_item3);
		tabView3.setOnClickListener(this);
		tabView4 = (BottomNavItem) findViewById(R.id.bottom_nav_item4);
		tabView4.setOnClickListener(this);
	}
	
	private void initTabResView(BottomNavItem view,TypedArray ta,int attrIndex,boolean checked){
		// Every one of the four item attributes is required; a missing one throws and aborts
		// construction of the bar.
		final int resId = ta.getResourceId(attrIndex, -1);
		if(resId == -1){
			throw new NullPointerException("BottomItemResID not Seting");
		}
		view.initValue(resId, colorFilter,colorFilterEnable);
		view.select(checked);
		if(checked){
			currentView = view;
		}
	}
	
	public void setOnClickBottomNavListener(IOnClickBottomNavListener listener) {
		this.listener = listener;
	}

	public void setOnClickBottomNavStateListener(IOnClickBottomNavStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * 获取指定Item的Index
	 * @param v
	 * @return
	 */
	private int getCurrentIndexById(View v){
		// Matches on view id, so the four item ids must differ. Any view that matches none of them
		// maps to index 0.
		int index = 0;
		if(v.getId() == tabView1.getId()) index = 0;
		else if(v.getId() == tabView2.getId()) index = 1;
		else if(v.getId() == tabView3.getId()) index = 2;
		else if(v.getId() == tabView4.getId()) index = 3;
		return index;
	}
	
	@Override
	public void onClick(View v) {
		int newItemIndex = getCurrentIndexById(v);
		// A state listener that returns false leaves the selection unchanged and suppresses the
		// click callback.
		if(stateListener != null && !stateListener.onClickBottomNavItemState(newItemIndex)){
			return;
		}
		BottomNavItem tempView = (BottomNavItem)v;
		// Tapping the tab that is already current does nothing and fires no callback.
		if(tempView != currentView){
			tempView.select(true);
			currentView.select(false);
			currentView = tempView;
			if(listener != null){
				listener.onClickBottomNavItem(currentView,newItemIndex);
			}
		}
	}
	
	public BottomNavItem getCurrentItemView(){
		return currentView;
	}
	
	/**
	 * Returns null for any position outside 0 to 3; the two public callers ignore such positions.
	 */
	private BottomNavItem getNavItemView(int position){
		BottomNavItem navItem = null;
		if(position == 0) navItem = tabView1;
		else if(position == 1) navItem = tabView2;
		else if(position == 2) navItem = tabView3;
		else if(position == 3) navItem = tabView4;
		return navItem;
	}
	
	/**
	 * Routed through onClick, so a programmatic change can be vetoed by the state listener and
	 * fires the click listener just as a tap would.
	 */
	public void setSelectItemView(int position){
		BottomNavItem navItem = getNavItemView(position);
		if(navItem != null){
			onClick(navItem);
		}
	}
	
	public void setNavItemMessage(int position,boolean visiable){
		BottomNavItem navItem = getNavItemView(position);
		if(navItem != null){
			// A hidden badge is set INVISIBLE rather than GONE, so it keeps its space in the item
			// layout.
			navItem.setMessageVisiable(visiable);
		}
	}

	public interface IOnClickBottomNavListener{
		public void onClickBottomNavItem(BottomNavItem view,int index);
	}

	public interface IOnClickBottomNavStateListener{
		public boolean onClickBottomNavItemState(int index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState below.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		Helper.log("BottomNavBar-onRestoreInstanceState:"+ss.currentPosition);
		// The saved tab is selected again through onClick, so listeners set before restore receive
		// the callback, but only if that tab differs from the current one.
		setSelectItemView(ss.currentPosition);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.currentPosition = getCurrentIndexById(currentView);
        Helper.log("BottomNavBar-onSaveInstanceState:"+ss.currentPosition);
        return ss;
	}
	
	static class SavedState extends View.BaseSavedState{
		/**
		 * Index 0 to 3 of the tab that was current when the state was saved.
		 */
		int currentPosition;
		public SavedState(Parcel source) {
			super(source);
			currentPosition = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The int is written after the superclass data, which is the same order the Parcel
			// constructor reads it back.
			out.writeInt(currentPosition);

		}
		/**
		 * Parcelable requires this static CREATOR to rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
	        @Override
			public SavedState createFromParcel(Parcel source) {
	            return new SavedState(source);
	        }

	        @Override
			public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}

}
