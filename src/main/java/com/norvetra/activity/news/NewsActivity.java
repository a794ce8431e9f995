/*
 * Shows a paged news list with a banner carousel as its header row. Pull-to-refresh resets to page
 * 1, and load-more asks for the current page. Both go through requestDatas to listHttpSuccess,
 * which replaces the banners on page 1, replaces or appends rows, and works out the next page from
 * the row count. Tapping a row or a banner opens WebActivity2 with that item's title and URL.
 */
package com.norvetra.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.WebActivity2;
import com.norvetra.activity.home.CoverViewPager;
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

public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	private TopBar topBar;
	private NewsAdapter adapter;
	private CoverViewPager coverPager;

	private ArrayList<NewsItem> list;
	/**
	 * Next page to request, counted from 1. It is reset on refresh and recomputed after each
	 * non-empty response.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_news_layout);
		initTopBar();
		initListView();
	}

	private void initTopBar(){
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

	private void initListView(){
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.pull_list_view);
		mListView.setOnItemClickListener(this);

		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 1 makes listHttpSuccess clear the old rows before it adds the new ones.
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
		coverPager = new CoverViewPager(this);
		coverPager.setTitleVisible(false);
		list = new ArrayList<NewsItem>();
		adapter = new NewsAdapter(list);
		
		// The pager takes list position 0. It is added before setAdapter, which older Android
		// versions require for header views.
		mListView.addHeaderView(coverPager);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void startLoadAnimation() {
		// Starts the first load only when nothing is shown and no refresh is running. It relies on
		// list, which main() creates.
		if(list.size()==0 && !refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(true);
			requestDatas();
		}
	}

	private void requestDatas() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Oid", getString(R.string.app_old));
		params.put("Key", getKey());
		params.put("CurrentPage", page);
		// Must match the 15 used in listHttpSuccess for the load-more check and the page
		// arithmetic.
		params.put("PageSize", 15);
		IhimeeClient.get(this, "http://mapi.news-service.example/api/News_8_0.ashx", params,
				new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				listHttpSuccess(jsonObject);
			}
			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getApplicationContext(), getString(R.string.network_data_no));
			}
			@Override
			public void onFinish() {
				super.onFinish();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void listHttpSuccess(JSONObject jsonObject) {
		NewsModel model = NewsModel.jsonParse(jsonObject);
		if(ParseJSON.baseModel(this, model)){
			// A page shorter than 15 rows is treated as the last one, so load-more is turned off.
			refreshLayout.setLoadMoreEnabled(model.getList().size() < 15 ? false : true);
			if(model.getList().size()==0 && model.getTopList().size()==0){
				// The existing rows and banners stay as they were.
				Helper.toast(this, getString(R.string.no_content));
			}else {
				ArrayList<KMessageItem> topList = model.getTopList();
				// Otherwise the pager keeps the banners it already shows.
				if(page==1 && topList.size()>0){
					coverPager.setItemList(topList, new CoverViewPager.CoverItemOnClick() {
						@Override
						public void onClick(KMessageItem item) {
							Intent mIntent = new Intent(NewsActivity.this, WebActivity2.class);
							mIntent.putExtra("ShareTitle", getString(R.string.k_title_activity_news));
							mIntent.putExtra("ShareContent", item.getTitle());
							mIntent.putExtra("UrlPath", item.getUrl());
							startActivity(mIntent);
							
						}
					});
				}
				
				if(page == 1){
					list.clear();
				}
				list.addAll(model.getList());
				adapter.notifyDataSetChanged();
				// Rounds the row count up to whole pages of 15 and adds one: 15 rows give 29/15+1
				// = 2, and 22 rows give 36/15+1 = 3.
				page = (list.size()+15-1)/15+1;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting the header count maps the list-view position to an index in list.
		NewsItem item = list.get(position-mListView.getHeaderViewsCount());
		Intent mIntent = new Intent(NewsActivity.this, WebActivity2.class);
		mIntent.putExtra("ShareTitle", getString(R.string.k_title_activity_news));
		mIntent.putExtra("ShareContent", item.getTitle());
		mIntent.putExtra("UrlPath", item.getUrlPath());
		startActivity(mIntent);
	}
}
