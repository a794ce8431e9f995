/*
 * Shows the user's favorited images grouped by album and keeps that list in step with server data
 * and delete events. onCreate wires the top bar, the pull-to-refresh list and the EventBus
 * subscription; main creates the shared datas list and the ImageListAdapter, and
 * startLoadAnimation fetches the list only while it is empty and no refresh is running. Each
 * accepted response replaces datas in place and notifies the adapter, and the request's onFinish
 * callback stops the refresh spinner. A DeleteFavoritesEvent removes the matching image, and its
 * album if that becomes empty, while tapping an image opens AlbumBrowseActivity over the images of
 * all albums.
 */
package com.norvetra.activity.more.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.DeleteFavoritesEvent;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyAlbumActivity extends BaseActivity {

    private ListView mListView;
    private ImageListAdapter mAdapter;
    /**
     * Created in main and given to the adapter, which reads the same list; every change to it is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<AlbumItem> datas;
    private CustomRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album);

        initTopBar();
        initListView();
        registerReceiver();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.my_ablum_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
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
        mListView = (ListView) findViewById(R.id.pull_refresh_list);
        // A transparent drawable as divider hides the separator lines between album rows.
        mListView.setDivider(getResources().getDrawable(R.color.transparent));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reissues the full request; the spinner is stopped in that
                // request's onFinish.
                requestAlbumList();
            }
        });
    }

    @Override
    protected void main() {
        // datas and mAdapter exist only after this runs, and startLoadAnimation and all callbacks
        // read them, so they depend on main having run first.
        datas = new ArrayList<>();
        mAdapter = new ImageListAdapter(datas, new ImageListAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(View v, int parentPostion, int childPosition) {
                previewImage(parentPostion, childPosition);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void startLoadAnimation() {
        // Skips when data is already loaded or a refresh is running, so repeated calls do not
        // start a second request.
        if (datas.size() == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestAlbumList();
        }
    }

    private void previewImage(int parentPostion, int childPosition) {
        BaseImage childImage = (BaseImage) datas.get(parentPostion).getFolderData().get(childPosition);
        ArrayList<BaseImage> imageList = new ArrayList<>();

        // Flattens all albums in list order so the browser can page across album boundaries.
        // Example: with albums of 3 and 2 images, tapping album 1, image 0 gives flattened index
        // 3.
        for (int i = 0; i < datas.size(); i++) {
            ArrayList<BaseImage> mList = datas.get(i).getFolderData();
            imageList.addAll(mList);
        }

        int currentPosition = 0;
        // Finds the tapped image by id in the flat list; the first match wins, and if none matches
        // the browser opens at index 0.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getId() == childImage.getId()) {
                currentPosition = i;
                break;
            }
        }

        Intent intent = new Intent(this, AlbumBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position", currentPosition);
        startActivity(intent);
    }

    /**
     * 获取已加入收藏的图片
     */
    private void requestAlbumList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        IhimeeClient.get(this, "https://mapi.app.example/api/getAlbumList.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                albumListHttpSuccess(response);
            }

            @Override
            public void onFailure(String t) {
                super.onFailure(t);
                // Shows the failure text as given; datas is left unchanged, so the previous list
                // stays visible.
                Helper.toast(MyAlbumActivity.this, t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Putting this in onFinish stops the spinner from one place instead of from both
                // onSuccess and onFailure.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void albumListHttpSuccess(JSONObject response) {
        BaseList<AlbumItem> baseList = ParseJSON.parseMyAlbum(response);
        // Only a response accepted by ParseJSON.baseModel replaces the list; otherwise the current
        // data stays.
        if (ParseJSON.baseModel(MyAlbumActivity.this, baseList)) {
            // clear and addAll keep the same list object the adapter holds; assigning a new list
            // to datas would leave the adapter showing the old one.
            datas.clear();
            datas.addAll(baseList.getList());
            // An empty result still clears and notifies, so previously shown albums disappear and
            // a no-content toast appears.
            if (datas.size() == 0) {
                Helper.toast(MyAlbumActivity.this, getString(R.string.no_content));
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so datas is changed on the same thread the adapter reads it from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventFavorites(DeleteFavoritesEvent event) {
        Helper.log("----->onPushEventAccount DeleteAlbum");
        int imageId = event.id;
        // Removes only the first image whose id matches, then returns at once, which also stops
        // the loops from continuing over lists that were just shortened. An album left with no
        // images is removed so no empty title row remains.
        for (int i = 0; i < datas.size(); i++) {
            AlbumItem albumItem = datas.get(i);
            ArrayList<BaseImage> imageList = albumItem.getFolderData();
            for (int j = 0; j < imageList.size(); j++) {
                if (imageId == imageList.get(j).getId()) {
                    imageList.remove(j);
                    if (imageList.size() == 0) {
                        datas.remove(i);
                    }
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
