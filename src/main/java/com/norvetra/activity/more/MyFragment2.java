/*
 * Shows the user's "me" tab as a list of TableLineItem rows. Cached rows come from
 * MainActivityCache, keyed by user name, and fresh rows come from MorePresenter, which answers
 * through loadData, showEmptyView or loadError. Tapping a clickable row routes on its function
 * type to a screen, a share sheet or a web page, and clears that row's unread marker. EventBus
 * events, subscribed from onCreate until onDestroy, reload the list on an account change, refresh
 * the avatar row, or flag a row with an unread message. onPause writes the current rows back to
 * the cache, and the settings screen's result code decides whether to restart at the logo screen
 * or relaunch the host activity.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norvetra.BaseMainActivity;
import com.norvetra.LogoActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.activity.picturebook.StudyPictureCacheActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.presenter.MorePresenter;
import com.norvetra.base.presenter.MoreView;
import com.norvetra.database.MainActivityCache;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment2 extends BaseListFragment<TableLineItem> implements MoreView {

    /**
     * 帐户退出
     */
    public static final int EXIT_CODE = 32;

    /**
     * 语言包更换
     */
    public static final int LANGUAGE_CODE = 33;

    /**
     * 系统设置
     */
    private static final int SET_CODE = 31;


    /**
     * Created in onCreate and used by both onRefresh and requestHttpData, so it must exist before
     * any load is requested.
     */
    private MorePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so the fragment keeps
        // receiving account and push events for its whole lifetime, including while paused.
        registerReceiver();
        presenter = new MorePresenter(this);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable with the inset list divider.
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_list_divider_inset));
        return decoration;
    }



    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        TopBar topbar = (TopBar) findViewId(R.id.recycler_top_bar);
        topbar.setTitle(getString(R.string.myself_main));
    }

    @Override
    protected BaseRecyclerAdapter<TableLineItem> initAdapter(List<TableLineItem> mItemList) {
        return new TableLineAdapter(getActivity(), mItemList);
    }

    @Override
    public List getCacheList() {
        // The cache is keyed by the current user name, the same key onPause saves under, so each
        // account reads back only its own rows.
        List<TableLineItem> lineItemList = MainActivityCache.getMeList(getActivity(), getPerson().getUserName());
        return lineItemList;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and the initial load send the same request; the result comes back
        // through loadData, showEmptyView or loadError.
        presenter.requestHttp(getActivity(), getPerson(), getKey(), "http://mapi.example/api/GetMeList.ashx");
    }

    @Override
    public void requestHttpData() {
        presenter.requestHttp(getActivity(), getPerson(), getKey(), "http://mapi.example/api/GetMeList.ashx");
    }

    @Override
    public void loadData(List<TableLineItem> itemList) {
        // The response can arrive after the fragment has left its activity; in that case the rows
        // are dropped and onComplete is not called.
        if (getActivity() != null) {

            // Only when the package name contains this substring are the clickable flags
            // rewritten. The account row is disabled, the personal info row gets the linked mobile
            // number as its subtitle when one is set, and every other row is enabled. In other
            // builds the flags stay as delivered.
            if (getActivity().getPackageName().contains("bwqs")) {
                for (TableLineItem item : itemList) {
                    if (item.getFunType() == FunctionType.MY_ACCOUNT) {
                        item.setClickable(false);
                    } else if (item.getFunType() == FunctionType.MY_PERSON_INFO) {
                        if (!TextUtils.isEmpty(getPerson().getMobile())) {
                            item.setTitleSub("关联手机号:" + getPerson().getMobile());
                        }
                        item.setClickable(true);
                    } else {
                        item.setClickable(true);
                    }
                }
            }

            adapter.refreshDataList(itemList);
            // The empty view is shown only when the adapter holds zero rows after the refresh.
            emptyViewVisiable(adapter.getDataList().size() != 0 ? false : true);
            onComplete();
        }
    }

    @Override
    public void showEmptyView() {
        onComplete();
    }

    @Override
    public void loadError(String errorInfo) {
        onComplete();
        Helper.toast(getActivity(), errorInfo);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        final TableLineItem lineItem = adapter.getItemByPosition(position);
        // Rows that are not clickable ignore the tap and keep their unread marker. For clickable
        // rows, navigation starts first, then the marker is reset to 0 and the list is redrawn.
        if (lineItem.isClickable()) {
            startActivity(lineItem);
            lineItem.setMessage(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 跳转到页面
     *
     * @param item 跳转条目
     */
    private void startActivity(TableLineItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", item.getTitle());
        // Removes any system notification for the same function type, so the notification bar and
        // the row's marker clear together.
        NoticeBarManager.instance().removeNotification(getActivity(), item.getFunType());
        switch (item.getFunType()) {
            case FunctionType.ORDER_FORM_CODE:
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getWebUrl());
                // The order page opens WebActivity with the function flag set to true, while the
                // default branch below passes false.
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
            case FunctionType.MY_ACCOUNT:
                IntentUtil.start_activity(getActivity(), MyAccountActivity.class);
                break;
            case FunctionType.MY_MORE_ACCOUNT:
                IntentUtil.start_activity(getActivity(), AccountManagerActivity.class);
                break;
            case FunctionType.MY_PICTURE:
                IntentUtil.start_activity(getActivity(), StudyPictureCacheActivity.class);
                break;
            case FunctionType.MY_FAVORITE:
                IntentUtil.start_activity(getActivity(), MyAlbumActivity.class);
                break;
            case FunctionType.MY_INVITE:
                ShareUtil mShareUtil = new ShareUtil(getActivity());
                String logoUrl = AppConfigUtil.getAppLogoPath(getActivity());
                String content = AppConfigUtil.getInviteDesc(getActivity());
                String shareUrl = AppConfigUtil.getInviteUrl(getActivity());
                String title = String.format(getString(R.string.invite_title), getString(skin.support.R.string.app_name));
                // The share payload is positional: logo URL, title, description, share URL, all
                // read from the app config except the title. The title is the invite_title format
                // filled with the app name.
                mShareUtil.share(getString(R.string.invite_friend_str), new String[]{logoUrl, title, content, shareUrl});
                break;
            case FunctionType.MY_SETTING:
                // Settings is opened with a request code so that onActivityResult can react to a
                // logout or a language change made there.
                start_activity(SET_CODE, SetActivity.class);
                break;
            case FunctionType.MY_PERSON_INFO:
                IntentUtil.start_activity(getActivity(), MySelfActivity.class);
                break;
            default:
                // Any function type not listed above is treated as a web page and opens the row's
                // URL and title in WebActivity.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("UrlPath", item.getWebUrl());
                intent.putExtra("Title", item.getTitle());
                intent.putExtra("function", false);
                startActivity(intent);
                break;
        }
    }



    /**
     * 跳转页面，带请求码
     *
     * @param requestCode 请求码
     * @param targetClass 跳转页面
     */
    private void start_activity(int requestCode, Class<?> targetClass) {
        Intent intent = new Intent(getActivity(), targetClass);
        startActivityForResult(intent, requestCode);
    }


    /**
     * 注册广播，刷新用户信息
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        if (event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT) {
            // The old account's rows are cleared before the reload, so they are not shown while
            // the new list is fetched.
            adapter.clear();
            requestHttpData();
            Helper.log("----->onPushEventAccount More " + event.actionType);
        } else if (event.actionType == PushNoticeEvent.ACTION_UPDATE_AVATAR) {
            // Only the first personal info row takes the new avatar. It is read from getPerson(),
            // which the profile screen updates before it posts this event.
            for (TableLineItem lineItem : adapter.getDataList()) {
                if (lineItem.getFunType() == FunctionType.MY_PERSON_INFO) {
                    lineItem.setIconUrl(getPerson().getAvatar());
                    adapter.notifyDataSetChanged();
                    Helper.log("----->onPushEventAccount More " + event.actionType);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageMore(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        Helper.log("JPush-onPushMessage My-funType1:" + functionType + "， tabId：" + tabId + "，" + " title:" + title);
        // Pushes are handled only when their tab id equals the MORE tab's ordinal. The first row
        // whose function type matches gets message 1; if no row matches, nothing changes.
        if (tabId == BaseMainActivity.SELECT_INDEX.MORE.ordinal()) {
            Helper.log("JPush-onPushMessage My-funType2:" + functionType + "， tabId：" + tabId + "，" + " title:" + title);
            for (TableLineItem lineItem : adapter.getDataList()) {
                if (lineItem.getFunType() == functionType) {
                    lineItem.setMessage(1);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rows are copied into a new list before saving, so the cache receives a list separate
        // from the adapter's own list object.
        List<TableLineItem> dataList = new ArrayList<>();
        dataList.addAll(adapter.getDataList());
        MainActivityCache.saveMeLocal(getActivity(), getPerson().getUserName(), dataList);
    }


    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, which balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_CODE) {//系统设置界面返回
            // On logout the logo screen is started with first_start false, and the host activity
            // finishes so the user cannot go back to it.
            if (resultCode == EXIT_CODE) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("first_start", false);
                IntentUtil.start_activity(getActivity(), LogoActivity.class, bundle);
                getActivity().finish();
            } else if (resultCode == LANGUAGE_CODE) {
                // On a language change the host finishes and is started again with its own
                // launching intent, so its screens are built again.
                getActivity().finish();
                Intent intent = getActivity().getIntent();
                startActivity(intent);
            }
        }
    }
}
