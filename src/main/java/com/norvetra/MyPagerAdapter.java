/*
 * Pages a fixed list of prebuilt views in a ViewPager, adding each view to the container when it
 * is shown and removing it when it is dropped, and optionally attaching one shared click listener
 * to every page.
 */
package com.norvetra;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器
 */
public class MyPagerAdapter extends PagerAdapter {
    public List<View> mListViews;
    private View.OnClickListener mListener;

    public MyPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    public MyPagerAdapter(List<View> mListViews, View.OnClickListener mListener) {
        this.mListViews = mListViews;
        this.mListener = mListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-add every page after notifyDataSetChanged,
        // so changes to mListViews take effect.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the key object, which isViewFromObject matches by
        // identity.
        container.addView(mListViews.get(position));
        final View contentView = mListViews.get(position);
        if(mListener != null){
            contentView.setOnClickListener(mListener);
        }
        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
