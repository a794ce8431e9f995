package com.norvetra.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

/**
 * The page view of WebFragment. It reports its vertical scroll position, so pull-to-refresh is
 * only offered while the page is scrolled to the top.
 */
public class INorvetraWebView extends XWalkView {

    public interface IWebScrollListener {
        void onScrollChanged(int scrollY);
    }

    private IWebScrollListener mScrollListener;

    public INorvetraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(IWebScrollListener listener) {
        this.mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(t);
        }
    }
}
