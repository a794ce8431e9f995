package com.norvetra.activity.jx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.norvetra.BaseMainActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineAdapter;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 功能描述：校讯VC
 *
 */
public class JxMainFragment2 extends BaseListFragment<TableLineItem> {

    private static final int ERCODE_REQUEST = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }


    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.recycler_list_divider_inset));
        return decoration;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        TopBar topbar = (TopBar) findViewId(R.id.recycler_top_bar);
        topbar.setTitle(getString(R.string.school_main));
    }

    @Override
    protected BaseRecyclerAdapter<TableLineItem> initAdapter(List<TableLineItem> mItemList) {
        return new TableLineAdapter(getActivity(), mItemList);
    }

    @Override
    public List getCacheList() {
        ArrayList<ArrayList<JxItem>> mList = MainActivityCache.getJXListOld(getActivity(), getPerson().getUserName());
        return mList.size() > 0 ? formatOldData(mList) : MainActivityCache.getJXList(getActivity(), getPerson().getUserName());
    }

    @Override
    public void requestHttpData() {
        requestJxList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestJxList();
    }

    //从服务器获取校讯数据
    private void requestJxList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", getKey());
        IhimeeClient.get(getActivity(), "http://api.campus.example/api/GetJxList_8_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                jxListHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (isVisible()) {
                    Helper.toast(getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onComplete();
            }
        });
    }

    protected void jxListHttpSuccess(JSONObject result) {
        BaseModel baseModel = ParseJSON.baseValidate(result);
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            List<TableLineItem> tempList = JxParse.parseLineItem(result);
            formatMessageView(tempList);
            adapter.refreshDataList(tempList);
        }
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        TableLineItem lineItem = adapter.getItemByPosition(position);
        startActivity(lineItem);
        lineItem.setMessage(0);
        adapter.notifyDataSetChanged();
    }

    //点击事件
    private void startActivity(TableLineItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", item.getTitle());
        //删除通知数据
        NoticeBarManager.instance().removeNotification(getActivity(), item.getFunType());
        switch (item.getFunType()) {
            case FunctionType.TeacherTalk:
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case FunctionType.FriendCircle:
                IntentUtil.start_activity(getActivity(), FriendCircleActivity.class, bundle);
                break;
            case FunctionType.SCAN_ERCODE:
                PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        startErcodeActivity();
                    }
                }).request(this, getString(R.string.permission_camera), "android.permission.CAMERA");
                break;
            case FunctionType.PrincipalMailbox:
                if (getPerson().getPersonType() == PersonType.PRINCIPAL.getValue() || getPerson().getPersonType() == PersonType.TEACHER.getValue()) {
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                } else {
                    LinkItem linkItem = new LinkItem();
                    linkItem.setUserId("0");
                    linkItem.setAvatar(item.getIconUrl());
                    linkItem.setUserName(item.getTitle());
                    linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
                    bundle.putParcelable("FriendItem", linkItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }
                break;
            default:
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getWebUrl());
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }

    //启动二维码扫描
    private void startErcodeActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    //启动二维码结果页面
    private void startErcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String ercodeResult = data.getStringExtra("scan_result");
            Helper.log("startErcodeResult" + ercodeResult);
            if (ercodeResult.startsWith("http://") || ercodeResult.startsWith("https://")) {
                WebActivity.openWebPage(getActivity(), ercodeResult, getString(R.string.more_scan_title));
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", ercodeResult);
                startActivity(intent);
            }
        }
    }

    /**
     * 通知显示状态
     */
    private void formatMessageView(List<TableLineItem> itemList) {
        if (isLogin()) {
            for (TableLineItem item : itemList) {
                int tabId = 0;
                if (item.getFunType() == FunctionType.FriendCircle) {

                    tabId = LastIDCache.getLastByDynamic(getActivity(), getPersonID());
                    Helper.log("mGroupDynamic.getDynamicID():" + tabId + " ,item.getLastId()" + item.getLastId());
                    //判断动态是否有新的
                    if (tabId < item.getLastId()) {
                        item.setMessage(1);
                    } else {
                        item.setMessage(0);
                    }
                } else if (item.getFunType() == FunctionType.TeacherTalk || item.getFunType() == FunctionType.PrincipalMailbox) {
                    String chatDBName = Helper.formatDatabaseName(item.getFunType(), getPerson().getId());//数据库名
                    ChatCache chatCache = new ChatCache(getActivity(), chatDBName);//查询最后一条消息ID
                    tabId = chatCache.getChatMaxId();
                    chatCache.close();
                    Helper.log("TeacherTalk:" + tabId);
                    //判断消息是否有新的
                    if (tabId < item.getLastId()) {
                        item.setMessage(1);
                    } else {
                        item.setMessage(0);
                    }
                }
            }
        }
    }

    private List<TableLineItem> formatOldData(ArrayList<ArrayList<JxItem>> mList) {
        List<TableLineItem> newItemList = new ArrayList<>();
        for (ArrayList<JxItem> tempGroup : mList) {
            //分隔条
            TableLineItem divier = new TableLineItem();
            divier.setItemType(TableLineItem.ItemType.DIVIDER);
            newItemList.add(divier);

            int groupSize = tempGroup.size();
            //组
            for (int i = 0; i < groupSize; i++) {
                JxItem tempItem = tempGroup.get(i);
                TableLineItem item = new TableLineItem();
                //row布局可以合并
                if (groupSize == 1) {
                    item.setGroupType(TableLineItem.GroupType.SINGLE);
                } else if (i == 0) {
                    item.setGroupType(TableLineItem.GroupType.TOP);
                } else if (i == groupSize - 1) {
                    item.setGroupType(TableLineItem.GroupType.BOTTOM);
                } else {
                    item.setGroupType(TableLineItem.GroupType.MIDDLE);
                }
                item.setIconUrl(tempItem.getImageURL());
                item.setFunType(tempItem.getType());
                item.setTitle(tempItem.getTitle());
                item.setWebUrl(tempItem.getUrl());
                item.setItemType(TableLineItem.ItemType.NORMAL);
                newItemList.add(item);
            }
        }
        return newItemList;
    }

    //监听消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageJX(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();//哪个页面
        String title = message.getTitle();
        message.getWebpage();
        Helper.log("JPush-onPushMessage JX-funType1:" + functionType + "， tabId：" + tabId + "， title:" + title);
        if (tabId == BaseMainActivity.SELECT_INDEX.SCHOOL.ordinal()) {
            Helper.log("JPush-onPushMessage JX-funType2:" + functionType + "， tabId：" + tabId + "， title:" + title);
            for (TableLineItem item : adapter.getDataList()) {
                if (item.getFunType() == functionType) {
                    item.setMessage(1);
                    break;
                }
            }
            if (isVisible()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        if (event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT) {
            adapter.clear();
            Helper.log("----->onPushEventAccount JX");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        List<TableLineItem> itemList = new ArrayList<TableLineItem>();
        itemList.addAll(adapter.getDataList());
        MainActivityCache.saveJXLocal(getActivity(), getPerson().getUserName(), itemList);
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
