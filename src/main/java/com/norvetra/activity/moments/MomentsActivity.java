package com.norvetra.activity.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.WebActivity2;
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

public class MomentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TopBar topBar;
    private CustomRefreshLayout refreshLayout;
    private ListView listView;
    private MomentsAdapter adapter;
    private ArrayList<MomentsItem> list;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_moments_layout);
        initTopBar();
        initListView();
    }

    private void initTopBar() {
        topBar = (TopBar) findViewById(R.id.top_bar);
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
        listView = (ListView) findViewById(R.id.pull_list_view);
        listView.setOnItemClickListener(this);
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
        list = new ArrayList<>();
        adapter = new MomentsAdapter(list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void startLoadAnimation() {
        if (list.size() == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestDatas();
        }
    }

    private void requestDatas() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Oid", getString(R.string.app_old));
        params.put("Key", getKey());
        params.put("CurrentPage", page);
        params.put("PageSize", 15);
        IhimeeClient.get(this, "http://api.campus.example/api/Moments_8_0.ashx", params, new RequestInterface() {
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
        int resultCode = jsonObject.optInt("ResultCode", -1);
        if (resultCode == 1) {
            JSONArray array = jsonObject.optJSONArray("Result");
            ArrayList<MomentsItem> mItemList = new ArrayList<>();
            JSONObject jsonObj;
            MomentsItem item;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                jsonObj = array.optJSONObject(i);
                item = new MomentsItem();
                item.setId(jsonObj.optString("ID"));
                item.setTitle(jsonObj.optString("Title"));
                item.setCommentNum(jsonObj.optInt("CommentNum"));
                item.setUrlPath(jsonObj.optString("Url"));
                item.setImage(jsonObj.optString("Image"));
                item.setTime(jsonObj.optString("Time"));
                mItemList.add(item);
            }
            refreshLayout.setLoadMoreEnabled(mItemList.size() >= 15);
            if (mItemList.size() == 0) {
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                Helper.toast(this, getString(R.string.no_content));
            } else {
                if (page == 1) {
                    list.clear();
                }
                list.addAll(mItemList);
                adapter.notifyDataSetChanged();
                page = (list.size() + 15 - 1) / 15 + 1;
            }
        } else if (resultCode == 0) {
            String error = jsonObject.optString("ErrorInfo");
            Helper.toast(getApplicationContext(), error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MomentsItem item = list.get(position - listView.getHeaderViewsCount());
        Intent mIntent = new Intent(this, WebActivity2.class);
        mIntent.putExtra("ShareTitle", getString(R.string.k_title_activity_moments));
        mIntent.putExtra("ShareContent", item.getTitle());
        mIntent.putExtra("UrlPath", item.getUrlPath());
        startActivity(mIntent);
    }
}
