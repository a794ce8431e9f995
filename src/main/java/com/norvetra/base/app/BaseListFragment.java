/*
 * Base list screen built on a ListRefreshLayout wrapping a RecyclerView. The subclass supplies the
 * adapter, and optionally a cached list and the network request. initMainData decides whether to
 * show the refresh spinner and whether to request data. That choice depends on whether the adapter
 * already exists, how many items it holds, whether it is mid-refresh, and whether the device is
 * online. Pull-to-refresh and load-more only set the adapter's state; the subclass loads the data
 * and calls onComplete to reset the state.
 */
package com.norvetra.base.app;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.norvetra.view.recyclerview.ListRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment implements ListRefreshLayout.IOnRefreshListener,
        BaseRecyclerAdapter.IOnItemClickListener, BaseRecyclerAdapter.IOnItemLongClickListener {
    protected ListRefreshLayout refreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseRecyclerAdapter<T> adapter;
    private TextView emptyView;

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recycler_fragment;
    }

    @Override
    protected void initViewWidget() {
        // These ids must exist in base_recycler_fragment, or in any layout a subclass returns
        // instead.
        refreshLayout = findViewId(R.id.recycler_refresh_layout);
        mRecyclerView = findViewId(R.id.recycler_view);
        emptyView = findViewId(R.id.empty_content);
        refreshLayout.setRefreshListener(this);
        mRecyclerView.setLayoutManager(getLayoutManager());
        RecyclerView.ItemDecoration decoration = getDecoration();
        // A subclass can return null from getDecoration to get a list with no dividers.
        if (decoration != null)
            mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void initMainData() {
        emptyViewVisiable(false);
        boolean OnLine = Helper.isNetworkOnline(getContext());
        // When a subclass disables requests, the fragment is treated as offline, so no branch
        // below shows the spinner for a network load.
        if (canRequestHttoData() == false) {
            OnLine = false;
        }

        // On the very first load the adapter is built from the cached list, or from an empty list.
        // The spinner shows only when there is nothing cached: for example, 5 cached items are
        // displayed while the request runs silently, but 0 items shows the spinner.
        if (adapter == null) {
            List<T> tempList = getCacheList();
            if (tempList == null)
                tempList = new ArrayList<>();
            adapter = initAdapter(tempList);
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData() && OnLine) {
                if (tempList.size() == 0) {
                    showRefreshing();
                }
                requestHttpData();
            }
        } else if (adapter.getDataList().size() == 0) {
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData() && OnLine) {
                showRefreshing();
                if (adapter.isRefreshing() == false) {
                    requestHttpData();
                }
            }
        } else if (adapter.getDataList().size() > 0) {
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData()) {
                if (adapter.isRefreshing() && OnLine) {
                    showRefreshing();
                }
            }
        }
        // Load-more is enabled or disabled according to the adapter's current state, each time the
        // data is initialised.
        refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
        adapter.addItemClickListener(this);
        adapter.addItemLongClickListener(this);
    }

    public boolean canRequestHttoData() {
        return true;
    }

    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_recycler_divider));
        return decoration;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public List<T> getCacheList() {
        return null;
    }

    protected abstract BaseRecyclerAdapter<T> initAdapter(List<T> tempList);

    public void requestHttpData() {

    }

    @Override
    public void onRefresh() {
        // Only the adapter's state changes here; subclasses override this method to issue the
        // actual request and then call onComplete.
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.REFRESHING);
    }

    @Override
    public void onLoadMore() {
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.LOADING);
    }

    public void onComplete() {
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.NORMAL);
        // The layout's spinner is stopped only while the fragment is visible, although the adapter
        // state is reset in every case.
        if (isVisible()) {
            refreshLayout.onComplete();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder itemHolder, int layoutPos) {

    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder itemHolder, int layoutPos) {

    }

    public void showRefreshing() {
        if (refreshLayout != null) {
            // setRefreshing is posted so that it runs after the layout has been laid out, since a
            // direct call during view setup may not show the spinner.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    public final void emptyViewVisiable(boolean visiable) {
        if (isVisible())
            emptyView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped so that the fragment does not hold a destroyed view
        // hierarchy; the adapter and its data are kept for when the view is recreated.
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
        refreshLayout = null;
        mRecyclerView = null;
        emptyView = null;
    }
}
