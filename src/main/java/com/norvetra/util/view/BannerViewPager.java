/*
 * Compound banner carousel that inflates a layout holding a ViewPager, a title and a
 * FlowIndicator, and pages through one image view per Banner. setItemList rebuilds the image views
 * and resets the indicator and title to the first item. Page changes, whether swiped or driven by
 * the CustomTimer, update the indicator, the title and the timer position. Call setRadius before
 * setItemList, and startCoverPageTimer after it, because both depend on state that setItemList
 * sets.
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
import com.norvetra.activity.home.CustomTimer;
import com.norvetra.util.DeviceUtil;
import com.norvetra.view.plus.Banner;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 *  组合控件：圆角，  指示器
 *
 */
public class BannerViewPager extends RelativeLayout{
    private ViewPager mViewPager;
    private FlowIndicator flowIndicator;
    private TextView titleView;
    private CustomTimer customTimer;
    private MyPagerAdapter coverAdapter;
    /**
     * Remembered so that setItemList can reapply the chosen visibility after a rebuild.
     */
    private boolean titleVisibe = true, indicatorVisiable = true;
    /**
     * coverList and coverViewList are filled in lockstep, so one page position indexes both.
     */
    private ArrayList<Banner> coverList;
    private ArrayList<View> coverViewList;
    /**
     * Read only when setItemList builds image views; changing it later leaves existing pages
     * unchanged.
     */
    private float radius = 0f;

    public BannerViewPager(Context context) {
        super(context);
        initView();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cover_head_viewpager, this);
        mViewPager = (ViewPager) findViewById(R.id.c_view_pager);
        titleView = (TextView) findViewById(R.id.c_title);
        flowIndicator = (FlowIndicator) findViewById(R.id.c_indicator);

        // Pager height keeps a 150:320 ratio to screen width; for example, a 1080 px wide display
        // gives scale 3.375 and height 506 px.
        float scale = DeviceUtil.getDisplayWidth(getContext()) / 320f;
        float itemHeight = 150 * scale;

        mViewPager.getLayoutParams().height = (int) itemHeight;

        coverRadius();
        initValues();
    }

    private void initValues(){
        customTimer = new CustomTimer(timerHandler);
        coverList = new ArrayList<>();
        coverViewList = new ArrayList<>();


        // This list is later cleared and refilled in place, followed by notifyDataSetChanged,
        // rather than replaced.
        coverAdapter = new MyPagerAdapter(coverViewList);
        mViewPager.setAdapter(coverAdapter);

        flowIndicator.setCount(coverViewList.size());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                // Reports every selection to the timer, manual swipes included.
                customTimer.setCurrentPosition(position);
                flowIndicator.setSeletion(position);
                if(titleVisibe){
                    // Indexes coverList by page position, which works because the pages were built
                    // from that list in the same order.
                    titleView.setText(coverList.get(position).getTitle());
                }
            }
        });
    }

    public void setTitleVisible(boolean titleVisibe){
        this.titleVisibe = titleVisibe;
        if(titleVisibe){
            titleView.setVisibility(VISIBLE);
        } else{
            titleView.setVisibility(GONE);
        }
    }

    private void coverRadius(){
        LinearLayout coverTitleBgView = (LinearLayout) findViewById(R.id.cover_title_bgview);

        coverTitleBgView.setBackgroundResource(R.drawable.notice_title_bg);
    }

    public void setFlowIndicatorVisiable(boolean indicatorVisiable){
        this.indicatorVisiable = indicatorVisiable;
        // Applied at once, without the more-than-one-item check that setItemList adds.
        flowIndicator.setVisibility(indicatorVisiable ? View.VISIBLE : View.INVISIBLE);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler() {

        @Override
        public void timeResult(int currentPosition) {
            // Timer ticks move the pager, and when the page changes, onPageSelected updates the
            // indicator and title.
            mViewPager.setCurrentItem(currentPosition);
        }
    };

    /**
     * 设置切换数据源
     * @param mCoverList   Banner 集合
     */
    public void setItemList(final ArrayList<Banner> mCoverList, final IBannerListener onClickListener){
        // Auto-advance stops first; a null or empty list then returns without touching the current
        // pages, leaving the timer stopped.
        cancelCoverPageTimer();

        if (mCoverList == null || mCoverList.size() == 0) {
            return;
        }
        coverList.clear();
        coverList.addAll(mCoverList);
        coverViewList.clear();



        final int itemSize = coverList.size();
        for (int i = 0; i < itemSize; i++) {
            final Banner   item = coverList.get(i);
            SimpleDraweeView coverImage = new SimpleDraweeView(getContext());

            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);                   //令其填充父布局
            coverImage.setLayoutParams(mParams);

            // Each page takes its rounded corners from the radius as it is at this moment.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
            coverImage.getHierarchy().setRoundingParams(roundingParams);

            coverViewList.add(coverImage);

            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, taps are ignored.
                    if (onClickListener != null){
                        onClickListener.onClickBanner(item);
                    }
                }
            });


            // A blank cover URL leaves the image empty instead of parsing an empty Uri.
            if(!TextUtils.isEmpty(item.getCoverUrl())){
                Uri uri = Uri.parse(item.getCoverUrl());
                coverImage.setImageURI(uri);
            }
        }

        coverAdapter.notifyDataSetChanged();
        flowIndicator.setCount(itemSize);
        mViewPager.setCurrentItem(0);
        flowIndicator.setSeletion(0);

        // Dots appear only for two or more banners and only if the indicator was not hidden by the
        // caller.
        if(indicatorVisiable && itemSize > 1 ){
            flowIndicator.setVisibility(View.VISIBLE);
        } else{
            flowIndicator.setVisibility(View.INVISIBLE);
        }

        setTitleVisible(titleVisibe);

        // Sets the title to the first banner directly, because setCurrentItem(0) fires no page
        // change when page 0 is already selected.
        if(titleVisibe && coverList.size() > 0){
            titleView.setText(coverList.get(0).getTitle());
        }
    }

    public void startCoverPageTimer(){
        // Cancels any running timer before starting again; with one banner or none, the timer
        // stays stopped.
        cancelCoverPageTimer();
        customTimer.setTag("CoverPage");
        if (getItemSize() > 1){
            customTimer.startTimer(getItemSize(), 5000, 5000);
        }
    }

    public ViewPager getViewPager(){
        return mViewPager;
    }

    public void cancelCoverPageTimer(){
        customTimer.cancelTimer();
    }

    public int getItemSize() {
        // Counts the banners from the last non-empty setItemList call, since an empty call returns
        // before clearing.
        return coverList == null ? 0 : coverList.size();
    }


    public interface IBannerListener{
        void onClickBanner(Banner banner);
    }

}
