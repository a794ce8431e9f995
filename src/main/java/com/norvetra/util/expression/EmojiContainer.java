/*
 * Shows emoji as pages in a ViewPager: each inner list from EmojiUtil.getEmojiList becomes one
 * seven-column EmojiGridView page. A FlowIndicator follows the selected page. Clicks from every
 * page go through one internal listener to whatever outer listener onEmojiClick last set. When the
 * emoji list is null, no pages are built and the pager is not set up.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.MyPagerAdapter;
import com.norvetra.util.Helper;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class EmojiContainer extends LinearLayout {

	private MyPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private FlowIndicator mFlowIndicator;
	private ArrayList<View>viewList;
	private int verticalSpacing;
	public EmojiContainer(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}

	public EmojiContainer(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_viewpage, this);
		mViewPager = (ViewPager) findViewById(R.id.emoji_vpager);
		mFlowIndicator = (FlowIndicator) findViewById(R.id.emoji_point);
		initEmojiData();
	}
	
	/**
	 * One grid is made per inner list, in list order. Each grid gets 15dp vertical spacing and
	 * matching top and bottom padding, and the same shared click forwarder.
	 */
	private void initEmojiData(){
		ArrayList<ArrayList<EmojiItem>> baseList = EmojiUtil.getInstance(getContext()).getEmojiList();
		int columns = 7;
		verticalSpacing = Helper.dip2px(getContext(), 15);
		if(baseList != null){
			viewList = new ArrayList<View>(baseList.size());
			for (int i = 0; i < baseList.size(); i++) {
				ArrayList<EmojiItem> faceList = baseList.get(i);
				EmojiGridView emojiView = new EmojiGridView(getContext());
				emojiView.setEmojiData(faceList);
				emojiView.onEmojiClick(onEmojiClickListener);
				emojiView.setVerticalSpacing(verticalSpacing);
				emojiView.setNumColumns(columns);
				emojiView.setPadding(0,verticalSpacing,0,verticalSpacing);
				if (Build.VERSION.SDK_INT > 11) {
					// Turning off motion-event splitting stops two fingers from touching two emoji
					// at once. It is applied only on SDK versions above 11.
					emojiView.setMotionEventSplittingEnabled(false);
				}
				// A transparent cache colour hint and selector stop the grid from drawing any
				// highlight behind the emoji.
				emojiView.setCacheColorHint(0);
				emojiView.setGravity(Gravity.CENTER);
				emojiView.setSelector(new ColorDrawable(0));
				viewList.add(emojiView);
			}
			initViewPager(viewList);
		}
	}
	
	private int getViewPagerHeight(){
		// The height is 120dp plus four vertical spacings, both converted by dip2px. For example,
		// if those come to 240 and 30 pixels, the pager is 240 + 4×30 = 360 pixels tall.
		return (Helper.dip2px(getContext(), 120))+verticalSpacing*4;
	}
	
	/**
	 * The pager gets a fixed height and a 20dp top margin. Selecting a page moves the indicator,
	 * and the indicator's count equals the number of pages.
	 */
	private void initViewPager(ArrayList<View>mViewList){
		int viewHeight = getViewPagerHeight();
		int marTop = Helper.dip2px(getContext(), 20);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
		params.setMargins(0, marTop, 0, 0);
		mViewPager.setLayoutParams(params);
        mAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int index) {
				mFlowIndicator.setSeletion(index);
				
			}
        });
        mFlowIndicator.setCount(mViewList.size());
	}
	
	
	/**
	 * The outer listener field is read at click time, so setting it after the grids are built
	 * still takes effect. A null listener means clicks are ignored.
	 */
	OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener() {
		@Override
		public void onEmojiClick(EmojiItem mFaceItem) {
			if (mOnEmojiClickListener!=null) {
				mOnEmojiClickListener.onEmojiClick(mFaceItem);
			}
		}
	};
	
	private OnEmojiClickListener mOnEmojiClickListener;
	/**
	 * This replaces any earlier listener; there is only one receiver at a time.
	 */
	public void onEmojiClick(OnEmojiClickListener mOnEmojiClickListener){
		this.mOnEmojiClickListener = mOnEmojiClickListener;
	}
	
	public interface OnEmojiClickListener{
		public void onEmojiClick(EmojiItem mFaceItem);
	}
}
