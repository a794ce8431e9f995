/*
 * Shows a paged list of lesson items fetched from a remote endpoint, 15 per page, with
 * pull-to-refresh and load-more. onCreate wires the top bar and the list listeners, main creates
 * the backing list and adapter, and startLoadAnimation starts the first request only when that
 * list is empty. requestDatas sends the page field as CurrentPage, listHttpSuccess parses the
 * reply into the shared list and advances page, and onItemClick opens a tapped item either in the
 * video player or in WebActivity2, depending on its type.
 */
package com.norvetra.activity.followme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.WebActivity2;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页——跟我学
 */
public class FollowMeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TopBar topBar;
	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	private ArrayList<FollowMeItem> list;
	private FollowMeAdapter adapter;
	/**
	 * Next page to request, starting at 1; refresh resets it, and listHttpSuccess recomputes it
	 * from the list size after each non-empty page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_follow_me_layout);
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
				// Resetting to 1 makes the reply replace the list instead of being appended to it.
				page = 1;
				requestDatas();
			}
		});
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// Load-more reuses the current page value, which the last successful reply has
				// already advanced.
				requestDatas();
			}
		});
	}

	@Override
	protected void main() {
		list = new ArrayList<FollowMeItem>();
		adapter = new FollowMeAdapter(list);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void startLoadAnimation() {
		// Skips the fetch when the list already holds data, and the isRefreshing check keeps a
		// second request from starting while the spinner is already running.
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
		IhimeeClient.get(FollowMeActivity.this, "http://mapi.learning.example/api/FollowMe_8_0.ashx", params,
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
						// Stops the spinner once the request finishes; the success and failure
						// handlers do not stop it themselves.
						refreshLayout.setRefreshing(false);
					}
				});
	}

	private void listHttpSuccess(JSONObject jsonObject) {
		// A missing ResultCode counts as -1, which matches neither branch, so such replies change
		// nothing.
		final int resultCode = jsonObject.optInt("ResultCode", -1);
		if (resultCode == 1) {// resultNo=1，请求成功
			JSONArray array = jsonObject.optJSONArray("Result");
			ArrayList<FollowMeItem> items = new ArrayList<FollowMeItem>();
			final int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = array.optJSONObject(i);
				final FollowMeItem item = new FollowMeItem();
				item.setId(jsonObj.optString("ID"));
				item.setTitle(jsonObj.optString("Title"));
				item.setCategory(jsonObj.optString("Category"));
				item.setUseRange(jsonObj.optString("UseRange"));
				item.setDuration(jsonObj.optString("Duration"));
				item.setUrlPath(jsonObj.optString("FileUrl"));
				item.setImage(jsonObj.optString("Image"));
				// Items without a Type get 2, which onItemClick treats as a web page rather than a
				// video.
				item.setType(jsonObj.optInt("Type", 2));// 非必填，1为视频，默认为2
				items.add(item);
			}
			// A page shorter than 15 items is taken as the last one, so load-more is turned off.
			refreshLayout.setLoadMoreEnabled(items.size() >= 15);
			if (items.size() == 0) {
				// An empty first page clears stale rows; an empty later page leaves both the list
				// and page untouched.
				if (page == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Helper.toast(FollowMeActivity.this, R.string.no_content);
				return;
			} else {
				if (page == 1) {
					list.clear();
				}
				list.addAll(items);
				adapter.notifyDataSetChanged();
				// Rounds the list size up to whole pages and adds one: 15 items give (15+14)/15+1
				// = 2, and 20 items give 34/15+1 = 3.
				page = (list.size() + 15 - 1)
						/ 15 + 1;
			}
		} else if (resultCode == 0) {// resultNo=0 异常返回空
			String error = jsonObject.optString("ErrorInfo");
			Helper.toast(getApplicationContext(), error);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count any header views, so the header count is subtracted before indexing
		// list.
		final FollowMeItem item = list.get(position
				- mListView.getHeaderViewsCount());
		Helper.log("title: " + item.getTitle() + ",path:" + item.getUrlPath());
		if (item.getType() == 1) {// 视频类型
			VideoPlayActivity.startPlayVideo(FollowMeActivity.this, item.getTitle(),
					item.getUrlPath());
		} else {
			Intent mIntent = new Intent(FollowMeActivity.this, WebActivity2.class);
			mIntent.putExtra("ShareTitle",
					getString(R.string.k_title_activity_followme));
			mIntent.putExtra("ShareContent", item.getTitle());
			mIntent.putExtra("UrlPath", item.getUrlPath());
			startActivity(mIntent);
		}
	}

}
