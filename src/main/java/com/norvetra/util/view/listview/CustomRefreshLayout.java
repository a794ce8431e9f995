package com.norvetra.util.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * Pull-to-refresh around a list, with load-more: when the user scrolls to the last row, a
 * "loading" footer shows and OnLoadMoreListener.onLoad() is called. setRefreshing(false) ends
 * both a refresh and a load, and isRefreshing() is true during either.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoad();
	}

	private AbsListView listView;
	private TextView footerView;
	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnabled = true;
	private boolean loading;
	/** True once the user has moved the list, so that a short first page does not load at once. */
	private boolean userScrolled;

	public CustomRefreshLayout(Context context) {
		this(context, null);
	}

	public CustomRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeColors(0xFF3F8FE0, 0xFF4CAF50, 0xFFFF9800);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		if (listener == null) {
			super.setOnRefreshListener(null);
			return;
		}
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/**
	 * Switches load-more on or off (off once the last page has come). Switching it off also ends a
	 * load under way.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;
		if (!enabled) {
			setLoading(false);
		}
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	@Override
	public boolean isRefreshing() {
		return super.isRefreshing() || loading;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		if (!refreshing) {
			setLoading(false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listView == null) {
			listView = findListView(this);
			if (listView != null) {
				listView.setOnScrollListener(this);
			}
		}
	}

	private static AbsListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				AbsListView found = findListView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			userScrolled = true;
		}
		if (scrollState == SCROLL_STATE_IDLE && isAtBottom(view)) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	private boolean isAtBottom(AbsListView view) {
		int count = view.getCount();
		return count > 0 && view.getLastVisiblePosition() >= count - 1;
	}

	private void loadMore() {
		if (!userScrolled || !loadMoreEnabled || loadMoreListener == null || loading || super.isRefreshing()) {
			return;
		}
		userScrolled = false;
		setLoading(true);
		loadMoreListener.onLoad();
	}

	private void setLoading(boolean loading) {
		if (this.loading == loading) {
			return;
		}
		this.loading = loading;
		if (!(listView instanceof ListView)) {
			return;
		}
		ListView list = (ListView) listView;
		if (loading) {
			if (footerView == null) {
				footerView = new TextView(getContext());
				int pad = (int) (12 * getResources().getDisplayMetrics().density);
				footerView.setPadding(pad, pad, pad, pad);
				footerView.setGravity(Gravity.CENTER);
				footerView.setText(R.string.refresh_loading_more);
			}
			list.addFooterView(footerView, null, false);
		} else if (footerView != null) {
			list.removeFooterView(footerView);
		}
	}
}
