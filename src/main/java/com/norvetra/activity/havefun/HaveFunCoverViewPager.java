/*
 * Builds a banner carousel in code: a full-size ViewPager with a column at the bottom holding a
 * bold two-line title and a dot indicator. setItemList rebuilds one ImageView page per
 * KMessageItem and keeps coverList in the same order as coverViewList. The page-change listener
 * relies on that order to move the indicator and look up the title for the selected position. Each
 * page's click is forwarded to the CoverItemOnClick passed in with the list.
 */
package com.norvetra.activity.havefun;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.home.KMessageItem;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.view.FlowIndicator;

import java.util.ArrayList;

/**
 * 趣味界面自定义封面Vp
 */
public class HaveFunCoverViewPager extends FrameLayout {

	private ViewPager mViewPager;
	private TextView titleView;
	private FlowIndicator flowIndicator;
	private MyPagerAdapter coverAdapter;
	/**
	 * Pages shown by the adapter, index for index with coverList.
	 */
	private ArrayList<View> coverViewList;
	private ArrayList<KMessageItem> coverList;

	public HaveFunCoverViewPager(Context context) {
		super(context);
		// Only this constructor sets a minimum height, 165 dp converted to pixels; the attribute
		// constructor leaves the height to the layout.
		int mHeight = Helper.dip2px(context, 165);
		setMinimumHeight(mHeight);
		initView();
	}

	public HaveFunCoverViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mViewPager = new ViewPager(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		// The pager is added first, so the title column added next draws over it.
		addView(mViewPager, params);
		initTitleView();
		initValues();
	}

	private void initTitleView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// One dp in pixels, used to scale the indicator radius, the spacing and the title padding.
		int dp = Helper.dip2px(getContext(), 1);
		flowIndicator = new FlowIndicator(getContext());
		flowIndicator.setRadius(4 * dp);
		flowIndicator.setSpace(3 * dp);
		flowIndicator.setNormalColor(Color.parseColor("#ffaeacac"));
		flowIndicator.setSelectColor(Color.parseColor("#FFFFFFFF"));
		LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		flowParams.bottomMargin = 5 * dp;

		titleView = new TextView(getContext());
		titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
		titleView.getPaint().setFakeBoldText(true);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(10 * dp, 3 * dp, 10 * dp, 3 * dp);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(26);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		layout.addView(titleView, titleParams);
		layout.addView(flowIndicator, flowParams);
		addView(layout, layoutParams);
	}

	private void initValues() {
		coverList = new ArrayList<KMessageItem>();
		coverViewList = new ArrayList<View>();
		coverAdapter = new MyPagerAdapter(coverViewList);
		mViewPager.setAdapter(coverAdapter);
		// Starts with zero dots until setItemList supplies items.
		flowIndicator.setCount(coverViewList.size());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				flowIndicator.setSeletion(position);
				// Relies on coverList matching the adapter's pages; a position beyond coverList
				// would throw.
				titleView.setText(coverList.get(position).getTitle());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setItemList(ArrayList<KMessageItem> mCoverList,
			final CoverItemOnClick onClickListener) {
		// A null or empty list empties both lists and hides the indicator and the title.
		if (mCoverList == null || mCoverList.size() == 0) {
			coverList.clear();
			coverViewList.clear();
			coverAdapter.notifyDataSetChanged();
			flowIndicator.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.INVISIBLE);
		} else {
			coverList.clear();
			coverList.addAll(mCoverList);
			coverViewList.clear();
			final int itemSize = mCoverList.size();
			for (int i = 0; i < itemSize; i++) {
				final KMessageItem item = mCoverList.get(i);
				ImageView coverImage = new ImageView(getContext());
				coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				android.view.ViewGroup.LayoutParams mParams = new android.view.ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				coverImage.setLayoutParams(mParams);
				coverViewList.add(coverImage);
				// item is final per loop pass, so each page reports its own banner to the
				// callback.
				coverImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null) {
							onClickListener.onClick(item);
						}
					}
				});
				NorvetraImageLoader.getInstance().load(getContext(),
						item.getImageURL(), coverImage);
			}
			// The adapter is told about the new views before the indicator count and the first
			// selection are set, and page 0's title is set directly so it shows without any page
			// change.
			coverAdapter.notifyDataSetChanged();
			flowIndicator.setCount(itemSize);
			mViewPager.setCurrentItem(0);
			flowIndicator.setSeletion(0);
			titleView.setText(coverList.get(0).getTitle());
			if (itemSize > 0) {
				flowIndicator.setVisibility(View.VISIBLE);
			} else {
				flowIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Callback for a tapped banner page, given the KMessageItem behind that page.
	 */
	public interface CoverItemOnClick {
		void onClick(KMessageItem item);
	}

}
