package com.norvetra.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.norvetra.BaseMainActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeFragment2 extends BaseListFragment<HomeItem> {

    private static final int ERCODE_REQUEST = 100;

    private TopBar topbar;


    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();

    }


    @Override
    protected BaseRecyclerAdapter<HomeItem> initAdapter(List<HomeItem> mItemList) {
        return new HomeAdapter2(getActivity(), mItemList);
    }


    @Override
    protected void initViewWidget() {
        super.initViewWidget();

        topbar = (TopBar) findViewId(R.id.recycler_top_bar);


    }

    @Override
    protected void initMainData() {
        super.initMainData();
        topbar.setTitle(AppConfigUtil.getAppName(getActivity()));
        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {

            }

            @Override
            public void rightBtnClick() {
                startErcodeActivity();
            }
        });
    }


    @Override
    public List<HomeItem> getCacheList() {
        return MainActivityCache.getHomeList(getActivity(), getPerson().getUserName());
    }

    @Override
    public void requestHttpData() {
        super.requestHttpData();
        requestHomePageList();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        requestHomePageList();
    }

    /**
     * 扫一扫
     */
    private void startErcodeActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    /**
     * 扫一扫结果
     */
    private void startErcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String ercodeResult = data.getStringExtra("scan_result");
            if (ercodeResult.startsWith("http://") || ercodeResult.startsWith("https://")) {
                WebActivity.openWebPage(getActivity(), ercodeResult, getString(R.string.more_scan_title));
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", ercodeResult);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(holder, position);
        HomeItem homeItem = adapter.getItemByPosition(position);

        homeItem.setMessageNum(0);
        adapter.notifyDataSetChanged();

        startActivity(homeItem);
    }


    /**
     * 请求HttpData
     */
    private void requestHomePageList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        IhimeeClient.get(getActivity(), "http://api.school.example/api/GetHomePage_7_0.ashx", params, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                homePageListSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (HomeFragment2.this.isVisible()) {
                    Helper.toast(getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                HomeFragment2.this.onComplete();
            }
        });
    }


    /**
     * RequestHttpData success
     */
    private void homePageListSuccess(JSONObject jsonObject) {

        BaseList<HomeItem> baseModel = HomeParse.parseHomeItem(jsonObject);
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            ArrayList<HomeItem> mItemList = baseModel.getList();
            ballFactory(mItemList);
            adapter.refreshDataList(mItemList);
            onComplete();
        }
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }


    private void startActivity(HomeItem homeItem) {
        NoticeBarManager.instance().removeNotification(getActivity(), homeItem.getType());

        Bundle bundle = new Bundle();
        switch (homeItem.getType()) {
            case FunctionType.TeacherTalk:
            case FunctionType.FriendCircle:
                bundle.putString("Title", homeItem.getTitle());
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case FunctionType.SCAN_ERCODE:

                PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        startErcodeActivity();
                    }
                }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA);


                break;
            case FunctionType.PrincipalMailbox:// principal mailbox
                if (getPerson().getPersonType() == PersonType.PRINCIPAL.getValue()) {
                    bundle.putString("Title", homeItem.getTitle());
                    bundle.putInt("mailbox_principal", homeItem.getType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                } else {
                    LinkItem linkItem = new LinkItem();
                    linkItem.setUserId("0");
                    linkItem.setAvatar(homeItem.getImageURL());
                    linkItem.setUserName(homeItem.getTitle());
                    linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);

                    bundle.putParcelable("FriendItem", linkItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", homeItem.getType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }

                break;
            default:
                bundle.putString("Title", homeItem.getTitle());
                bundle.putString("UrlPath", homeItem.getUrl());
                bundle.putBoolean("function", true);

                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }

    /**
     * 消息计数
     */
    private void ballFactory(ArrayList<HomeItem> itemList) {
        if (!isLogin()) {
            return;
        }
        for (HomeItem item : itemList) {
            if (item.getType() == FunctionType.TeacherTalk
                    || item.getType() == FunctionType.PrincipalMailbox) {

                String dbName = Helper.formatDatabaseName(item.getType(), getPerson().getId());
                ChatCache chatCache = new ChatCache(getActivity(), dbName);
                int jxTalkId = chatCache.getChatMaxId();
                chatCache.close();

                if (item.getLastId() > jxTalkId) {
                    item.setMessageNum(1);
                } else {
                    item.setMessageNum(0);
                }
            }
        }

    }


    //////////////////////////////结果回调///////////////////////////////////


    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        if (event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT) {
            adapter.clear();
            Helper.log("----->onPushEventAccount Home");
        } else if (event.actionType == PushNoticeEvent.ACTION_RESET_WEB_NOTICE) {
            for (HomeItem homeItem : adapter.getDataList()) {
                if (homeItem.getType() == FunctionType.NOTICE) {
                    homeItem.setMessageNum(0);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageHome(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        message.getWebpage();

        Helper.log("JPush-onPushMessage Home-funType1:" + functionType + "， tabId：" + tabId + "， title:" + title);
        if (tabId == BaseMainActivity.SELECT_INDEX.HOME.ordinal()) {
            Helper.log("JPush-onPushMessage Home-funType2:" + functionType + "， tabId：" + tabId + "， title:" + title);
            for (HomeItem mHomeItem : adapter.getDataList()) {
                if (mHomeItem.getType() == functionType) {
                    mHomeItem.setMessageNum(1);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ArrayList<HomeItem> list = new ArrayList<HomeItem>();
        list.addAll(adapter.getDataList());
        MainActivityCache.saveHomeLocal(getActivity(), getPerson().getUserName(), list);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ERCODE_REQUEST:
                startErcodeResult(resultCode, data);
                break;
        }
    }
}
