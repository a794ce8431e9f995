/*
 * Extends SwipeRefreshLayout so that both a pull-to-refresh gesture and scrolling to the end of a
 * child RecyclerView are reported to one IOnRefreshListener. The layout registers itself as its
 * own refresh listener and forwards onRefresh. On the first layout pass that finds a child with id
 * recycler_view, it attaches a scroll listener that calls onLoadMore whenever the last visible
 * position is the adapter's last position and load-more is enabled. onComplete stops the refresh
 * spinner.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ihimee.chs.R;

public class ListRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private IOnRefreshListener refreshListener;
    private boolean loadMoreEnable = false;
    /**
     * Looked up in onLayout rather than in a constructor, because inflated children are added only
     * after the constructor has returned.
     */
    private RecyclerView mRecyclerView;

    public ListRefreshLayout(Context context) {
        super(context, null);
        setOnRefreshListener(this);
    }
    public ListRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The null check makes lookup and registration happen once; if no recycler_view child
        // exists, the lookup is repeated on every layout pass.
        if(mRecyclerView == null){
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if(mRecyclerView != null){
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Checked on every scroll callback, so onLoadMore can arrive several times
                        // while the last item stays visible during small scrolls.
                        if(isViewBottom()
                                && loadMoreEnable
                                && refreshListener != null){
                            refreshListener.onLoadMore();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onRefresh() {
        if(refreshListener != null){
            refreshListener.onRefresh();
        }

    }

    public void onComplete(){
        this.setRefreshing(false);
    }

    public void setRefreshListener(IOnRefreshListener mListener){
        this.refreshListener = mListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable){
        this.loadMoreEnable = loadMoreEnable;
    }




    /**
     * Only a LinearLayoutManager or one of its subclasses is handled; other layout managers report
     * false. Example: with 10 data rows plus a footer, getItemCount is 11 and the bottom is
     * reached when position 10 is visible.
     */
    private boolean isViewBottom() {

        if(mRecyclerView == null
                || mRecyclerView.getAdapter() == null
                || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)){
            return false;
        }

        int lastPos = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return lastPos == mRecyclerView.getAdapter().getItemCount() - 1;
    }

    public interface IOnRefreshListener{
        void onLoadMore();
        void onRefresh();
    }
}
