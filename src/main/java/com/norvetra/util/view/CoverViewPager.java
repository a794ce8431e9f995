/*
 * Shows a swipeable banner of cover images with an optional title line and page indicator, and can
 * advance the pages on a timer. setItemList rebuilds one rounded, clickable SimpleDraweeView per
 * item, then resets the indicator, title and pager to the first item. The timer's handler moves
 * the pager. The page-change listener writes the selected position back into the timer, the
 * indicator and the title, so manual swipes and timed steps stay in step. coverList and
 * coverViewList must keep the same length, because a page position is used directly as an index
 * into coverList.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.MyPagerAdapter;
import com.norvetra.util.DeviceUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class CoverViewPager extends RelativeLayout {

	private ViewPager mViewPager;
	private TextView titleView;
	private MyPagerAdapter coverAdapter;
	private ArrayList<View> coverViewList;
	private ArrayList<CoverItem> coverList;
	private FlowIndicator flowIndicator;
	private CustomTimer customTimer;
	private boolean titleVisibe = true;
	private boolean indicatorVisiable = true;
	private float radius = 0.0f;

	public interface CoverItemOnClick {
		void onClick(CoverItem item);
	}

	public CoverViewPager(Context context) {
		super(context);
		initView();
	}

	public CoverViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.cover_head_viewpager, this);
		mViewPager = (ViewPager) findViewById(R.id.c_view_pager);
		titleView = (TextView) findViewById(R.id.c_title);
		flowIndicator = (FlowIndicator) findViewById(R.id.c_indicator);
		// The pager height keeps a 320:145 ratio to the screen width. On a 1080 px wide display,
		// scale is 3.375 and the height is (int)(145 * 3.375) = 489 px.
		float scale = DeviceUtil.getDisplayWidth(getContext()) / 320f;
		float itemHeight = 145 * scale;
		mViewPager.getLayoutParams().height = (int) itemHeight;
		coverRadius();
		initValues();
	}

	private void initValues() {
		// timerHandler is a field initializer, so it has already run before the constructor body
		// calls initView and is not null here.
		customTimer = new CustomTimer(timerHandler);
		coverList = new ArrayList<CoverItem>();
		coverViewList = new ArrayList<View>();
		// The adapter is built from coverViewList, and setItemList later clears and refills that
		// same list instead of creating a new one.
		coverAdapter = new MyPagerAdapter(coverViewList);
		mViewPager.setAdapter(coverAdapter);
		flowIndicator.setCount(coverViewList.size());

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the timer's counter on the page the user swiped to, so the next tick
				// continues from there.
				customTimer.setCurrentPosition(position);
				flowIndicator.setSeletion(position);
				// Relies on coverList having one entry per page. Both lists are refilled together
				// in setItemList.
				if (titleVisibe)
					titleView.setText(coverList.get(position).getTitle());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void setTitleVisible(boolean titleVisibe) {
		this.titleVisibe = titleVisibe;
		if (titleVisibe)
			titleView.setVisibility(View.VISIBLE);
		else
			titleView.setVisibility(View.GONE);
	}

	/**
	 * Only sets the title bar background. The corner rounding of the images comes from the radius
	 * field, applied in setItemList.
	 */
	private void coverRadius() {
		((LinearLayout) findViewById(R.id.cover_title_bgview)).setBackgroundResource(R.drawable.notice_title_bg);
	}

	public void setFlowIndicatorVisiable(boolean indicatorVisiable) {
		this.indicatorVisiable = indicatorVisiable;
		flowIndicator.setVisibility(indicatorVisiable ? View.VISIBLE : View.INVISIBLE);
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Affects only images built by a later setItemList call. Images already shown keep their old
	 * rounding.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * The timer is cancelled even when the new list is null or empty. In that case the previous
	 * items stay on screen, and startCoverPageTimer must be called again to resume auto-advance.
	 */
	public void setItemList(ArrayList<CoverItem> mCoverList, final CoverItemOnClick onClickListener) {
		cancelCoverPageTimer();
		if (mCoverList == null || mCoverList.size() == 0)
			return;
		coverList.clear();
		coverList.addAll(mCoverList);
		coverViewList.clear();
		final int itemSize = coverList.size();
		for (int i = 0; i < itemSize; i++) {
			final CoverItem item = coverList.get(i);
			SimpleDraweeView coverImage = new SimpleDraweeView(getContext());
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			coverImage.setLayoutParams(mParams);
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
			coverImage.getHierarchy().setRoundingParams(roundingParams);
			coverViewList.add(coverImage);
			coverImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null)
						onClickListener.onClick(item);
				}
			});
			// An item with an empty URL still gets a blank, clickable page.
			if (!TextUtils.isEmpty(item.getImageURL())) {
				Uri uri = Uri.parse(item.getImageURL());
				coverImage.setImageURI(uri);
			}
		}
		coverAdapter.notifyDataSetChanged();
		flowIndicator.setCount(itemSize);
		mViewPager.setCurrentItem(0);
		flowIndicator.setSeletion(0);
		// The indicator appears only with two or more items, even when indicatorVisiable is true.
		if (indicatorVisiable && itemSize > 1)
			flowIndicator.setVisibility(View.VISIBLE);
		else
			flowIndicator.setVisibility(View.INVISIBLE);
		// Reapplies the stored title visibility and sets the first title, because the selection
		// reset above may not fire onPageSelected when the pager is already on page 0.
		setTitleVisible(titleVisibe);
		if (titleVisibe && coverList.size() > 0) {
			titleView.setText(coverList.get(0).getTitle());
		}
	}

	/**
	 * Sets this view's width and both dimensions of the pager; this view's own height is left as
	 * it is.
	 */
	public void setViewPageHeight(int width, int height) {
		this.getLayoutParams().width = width;
		mViewPager.getLayoutParams().width = width;
		mViewPager.getLayoutParams().height = height;
	}

	/**
	 * Pages change every 5000 ms, starting 5000 ms after this call, and the counter restarts at 0.
	 * With fewer than two items, no timer runs.
	 */
	public void startCoverPageTimer() {
		cancelCoverPageTimer();
		customTimer.setTag("CoverPage");
		if (getItemSize() > 1)
			customTimer.startTimer(getItemSize(), 5000, 5000);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void cancelCoverPageTimer() {
		customTimer.cancelTimer();
	}

	private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler() {
		@Override
		public void timeResult(int currentPosition) {
			// Setting the item fires onPageSelected, which passes the same position back into
			// customTimer.
			mViewPager.setCurrentItem(currentPosition);
		}
	};

	public int getItemSize() {
		return coverList == null ? 0 : coverList.size();
	}

}
