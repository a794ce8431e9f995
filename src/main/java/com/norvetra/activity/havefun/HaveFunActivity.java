/*
 * Shows a paged list of fun items, 15 per page, under a banner carousel added as a list header.
 * main builds the header, the list and the adapter; startLoadAnimation fires the first request
 * only when the list is empty, and pull-to-refresh or load-more call requestDatas with the current
 * page. listHttpSuccess turns the reply into a HaveFunModel, refreshes the banners on page 1 only,
 * merges the items into the shared list and advances page. Taps on a banner or on a row open
 * WebActivity2 with that item's URL.
 */
package com.norvetra.activity.havefun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvetra.WebActivity2;
import com.norvetra.activity.home.KMessageItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HaveFunActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TopBar topBar;
	private LinearLayout coverPagerLayout;
	private HaveFunCoverViewPager coverPager;
	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	private ArrayList<HaveFunItem> list;
	private HaveFunAdapter adapter;
	/**
	 * Next page to request; refresh sets it back to 1, and each accepted reply recomputes it from
	 * the list size.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_have_fun_layout);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initListView() {
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.pull_list_view);
		mListView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				requestDatas();
			}
		});
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				requestDatas();
			}
		});
	}

	@Override
	protected void main() {
		// The pager sits inside a plain LinearLayout that becomes the list header, so list
		// positions are shifted by one header row.
		coverPagerLayout = new LinearLayout(HaveFunActivity.this);
		coverPager = new HaveFunCoverViewPager(HaveFunActivity.this);
		coverPagerLayout.addView(coverPager);
		list = new ArrayList<HaveFunItem>();
		adapter = new HaveFunAdapter(list);
		mListView.addHeaderView(coverPagerLayout);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void startLoadAnimation() {
		if (list.size() == 0) {
			if (!refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(true);
				requestDatas();
			}
		}
	}

	private void requestDatas() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Oid", getString(R.string.app_old));
		params.put("Key", getKey());
		params.put("CurrentPage", page);
		params.put("PageSize", 15);
		IhimeeClient.get(HaveFunActivity.this, "http://mapi.learning.example/api/haveFun_8_0.ashx", params,
				new RequestInterface() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						listHttpSuccess(jsonObject);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getApplicationContext(),getString(R.string.network_data_no));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						refreshLayout.setRefreshing(false);
					}
				});
	}

	private void listHttpSuccess(JSONObject jsonObject) {
		HaveFunModel model = HaveFunModel.jsonParse(jsonObject);
		// Nothing below runs unless ParseJSON.baseModel accepts the model; HaveFunModel only fills
		// its lists when ResultCode is 1.
		if (ParseJSON.baseModel(HaveFunActivity.this, model)) {
			// Only the item list decides paging: fewer than 15 rows turns load-more off, whatever
			// the banner count.
			refreshLayout
					.setLoadMoreEnabled(model.getList().size() >= 15);
			// A later page with no items and no banners returns before touching the list, so page
			// is not advanced.
			if (page != 1 && model.getList().size() == 0 && model.getTopList().size() == 0) {
				return;
			}
			ArrayList<KMessageItem> topList = model.getTopList();
			// Banners are replaced only on the first page, and later pages ignore any banners they
			// carry; an empty banner list on page 1 hides the carousel.
			if (page == 1 && topList.size() > 0) {
				coverPager
						.setItemList(
								topList,
								new HaveFunCoverViewPager.CoverItemOnClick() {
									@Override
									public void onClick(KMessageItem item) {
										Intent mIntent = new Intent(
												HaveFunActivity.this,
												WebActivity2.class);
										mIntent.putExtra(
												"ShareTitle",
												getString(R.string.k_title_activity_havefun));
										mIntent.putExtra("ShareContent",
												item.getTitle());
										mIntent.putExtra("UrlPath",
												item.getUrl());
										startActivity(mIntent);
									}
								});
				coverPager.setVisibility(View.VISIBLE);
			} else if (page == 1 && topList.size() == 0) {
				coverPager.setVisibility(View.GONE);
			}
			if (page == 1) {
				list.clear();
			}
			list.addAll(model.getList());
			adapter.notifyDataSetChanged();
			// Rounds the list size up to whole pages and adds one: 30 items give 44/15+1 = 3, the
			// page after the two already shown.
			page = (list.size() + 15 - 1)
					/ 15 + 1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = position - mListView.getHeaderViewsCount();
		// A tap on the header row at position 0 gives a negative index and is ignored here,
		// because banner taps go through the pager's own click listener.
		if (index < 0) {
			return;
		}
		HaveFunItem item = list.get(index);
		Intent mIntent = new Intent(HaveFunActivity.this, WebActivity2.class);
		mIntent.putExtra("ShareTitle",
				getString(R.string.k_title_activity_havefun));
		mIntent.putExtra("ShareContent", item.getTitle());
		mIntent.putExtra("UrlPath", item.getUrlPath());
		startActivity(mIntent);
	}

}
