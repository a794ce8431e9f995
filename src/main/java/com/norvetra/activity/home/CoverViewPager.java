/*
 * A header banner that shows a list of KMessageItem entries as swipeable full-size images, with a
 * page indicator and a title for the current page. setItemList rebuilds the backing lists with one
 * ImageView per item and refreshes the shared adapter. Each page change updates the indicator, the
 * title and the timer's position. startCoverPageTimer hands the item count to a CustomTimer whose
 * callback moves the pager forward, so items must be set before the timer is started, and
 * cancelCoverPageTimer stops it.
 */
package com.norvetra.activity.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.MyPagerAdapter;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class CoverViewPager extends RelativeLayout
{

    private ViewPager mViewPager;
    private MyPagerAdapter coverAdapter;
    private FlowIndicator flowIndicator;
    private ArrayList<KMessageItem> coverList;
    private ArrayList<View> coverViewList;
    private CustomTimer customTimer;
    private TextView titleView;

    public CoverViewPager(Context context)
    {
        super(context);
        initView();
    }

    public CoverViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.k_head_viewpager, this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        titleView = (TextView) findViewById(R.id.title);
        flowIndicator = (FlowIndicator) findViewById(R.id.indicator);
        // The height scales with screen width from a 320-wide base that is 145 high: a
        // 1080-pixel-wide display gives a scale of 3.375 and a height of 489 pixels after
        // truncation.
        float scale = (float) DeviceUtil.getDisplayWidth(getContext()) / 320;
        float itemHeight = 145 * scale;
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.height = (int) itemHeight;
        initValues();
    }

    private void initValues()
    {
        // Field initializers run before the constructor body, so timerHandler is already assigned
        // when initView reaches this line.
        customTimer = new CustomTimer(timerHandler);
        coverList = new ArrayList<>();
        coverViewList = new ArrayList<>();
        // The adapter holds coverViewList itself, so setItemList mutates that list in place and
        // calls notifyDataSetChanged instead of building a new adapter.
        coverAdapter = new MyPagerAdapter(coverViewList);
        mViewPager.setAdapter(coverAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Syncing the timer's position makes the next automatic tick continue from the
                // page the user swiped to.
                customTimer.setCurrentPosition(position);
                flowIndicator.setSeletion(position);
                // coverList and coverViewList are filled together in the same order, so a selected
                // page position indexes coverList directly.
                titleView.setText(coverList.get(position).getTitle());
            }
        });
    }

    public void setTitleVisible(boolean titleVisibe)
    {
        if (titleVisibe)
        {
            titleView.setVisibility(VISIBLE);
        }
        else
        {
            titleView.setVisibility(GONE);
        }
    }

    public interface CoverItemOnClick
    {
        void onClick(KMessageItem item);
    }

    public void setItemList(ArrayList<KMessageItem> mCoverList, final CoverItemOnClick onClickListener)
    {
        // The timer is cancelled here and not restarted, so callers must call startCoverPageTimer
        // again after replacing the items.
        cancelCoverPageTimer();
        if (mCoverList != null && mCoverList.size() != 0)
        {

            coverList.clear();
            coverList.addAll(mCoverList);
            coverViewList.clear();

            int itemSize = mCoverList.size();
            for (int i = 0; i < itemSize; i++)
            {
                final KMessageItem item = mCoverList.get(i);
                ImageView coverImage = new ImageView(getContext());
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // -1 is MATCH_PARENT for both width and height, so each image fills the pager.
                ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(-1, -1);
                coverImage.setLayoutParams(mParams);

                coverViewList.add(coverImage);

                // item is captured as a final local in each iteration, so every image reports its
                // own entry; with a null listener a click does nothing.
                coverImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onClickListener != null)
                        {
                            onClickListener.onClick(item);
                        }
                    }
                });

                NorvetraImageLoader.getInstance().load(getContext(), item.getImageURL(), coverImage);

            }
            flowIndicator.setCount(itemSize);
            flowIndicator.setSeletion(0);

            coverAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0);
            // With a single item the indicator is made INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (itemSize > 1)
            {
                flowIndicator.setVisibility(VISIBLE);
            }
            else
            {
                flowIndicator.setVisibility(INVISIBLE);
            }
            setTitleVisible(true);
            titleView.setText(coverList.get(0).getTitle());
        }
        else
        {
            // A null or empty list empties the pager and hides both the indicator and the title.
            coverList.clear();
            coverViewList.clear();
            coverAdapter.notifyDataSetChanged();
            flowIndicator.setVisibility(INVISIBLE);
            titleView.setVisibility(INVISIBLE);
        }
    }

    public void startCoverPageTimer()
    {
        cancelCoverPageTimer();
        customTimer.setTag("CoverPage");
        // With fewer than two items no timer runs; CustomTimer also refuses counts below two.
        if (getItemSize() > 1)
        {
            // The first advance comes after 5 seconds, then every 5 seconds.
            customTimer.startTimer(getItemSize(), 5 * 1000, 5 * 1000);
        }
    }

    public void cancelCoverPageTimer()
    {
        customTimer.cancelTimer();
    }

    private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler()
    {
        @Override
        public void timeResult(int currentPosition)
        {
            // This runs through CustomTimer's Handler, so the page change happens on the looper
            // thread that created the timer, not on the Timer thread.
            mViewPager.setCurrentItem(currentPosition);
        }
    };

    public int getItemSize()
    {
        return coverList == null ? 0 : coverList.size();
    }
}
