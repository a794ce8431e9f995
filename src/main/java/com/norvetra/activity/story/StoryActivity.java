/*
 * Shows a paged list of stories fetched over HTTP, with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped row. The list and adapter are created in main(). startLoadAnimation
 * sends the first request only when the list is empty and no refresh is in progress. Each request
 * sends the current page and PAGE_SIZE. listHttpSuccess then appends rows, or replaces them on
 * page 1, and derives the next page from the row count. The refresh spinner is turned off in
 * onFinish.
 */
package com.norvetra.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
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

public class StoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 15;

    private TopBar topBar;
    private CustomRefreshLayout refreshLayout;
    private ListView mListView;

    private ArrayList<StoryItem> list;
    private StoryAdapter adapter;


    /**
     * Next page to request, starting at 1; reset by refresh and recomputed after each non-empty
     * response.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_story);
        initTopBar();
        initListView();
    }

    private void initTopBar() {
        topBar = (TopBar) findViewById(R.id.k_topbar);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {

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
                // Resetting to 1 makes listHttpSuccess clear the current rows before adding the
                // fresh first page.
                page = 1;
                requestDatas();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                // Load-more keeps page as computed from the rows already shown.
                requestDatas();
            }
        });

    }

    @Override
    protected void main() {
        list = new ArrayList<>();
        adapter = new StoryAdapter(list);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void startLoadAnimation() {
        // Avoids a duplicate request when rows are already loaded or a refresh is running; list is
        // created in main(), so this needs main() to have run first.
        if (list.size() == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestDatas();
        }
    }

    private void requestDatas() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Oid", getString(R.string.app_old));
        params.put("Key", getKey());
        params.put("CurrentPage", page + "");
        params.put("PageSize", PAGE_SIZE + "");
        IhimeeClient.get(this, "https://mapi.app.example/api/AudioStories_8_0.ashx", params, new RequestInterface() {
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
        BaseList<StoryItem> model = StoryParse.parseStoryItem(jsonObject);
        if (ParseJSON.baseModel(this, model)) {
            // Load-more stays enabled only when a full page came back; a short page, say 9 of 15,
            // means the end was reached.
            refreshLayout.setLoadMoreEnabled(model.getList().size() >= PAGE_SIZE);
            // An empty page shows a toast and leaves both the rows and page unchanged.
            if (model.getList().size() == 0) {
                Helper.toast(StoryActivity.this, getString(R.string.no_content));
            } else {
                if (page == 1) list.clear();
                list.addAll(model.getList());
                adapter.notifyDataSetChanged();
                // Ceiling of rows over PAGE_SIZE plus one: 30 rows give (30 + 14) / 15 = 2, so
                // page 3 is requested next.
                page = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift adapter positions, so the header count is subtracted before indexing
        // list.
        StoryItem item = list.get(position - mListView.getHeaderViewsCount());
        Intent mIntent = new Intent(this, StoryDescribeActivity.class);
        mIntent.putExtra("Title", getString(R.string.jx_details));
        mIntent.putExtra("DescItem", item);
        startActivity(mIntent);
    }
}
