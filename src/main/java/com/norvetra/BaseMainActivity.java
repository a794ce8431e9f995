/*
 * Hosts four tabs in a TabHost driven by a TabManager, with a BottomNavBar as the visible switcher
 * that shows a message badge on each tab. Subclasses can replace each tab's fragment class and
 * decide tab clicks through onTabItemClick. On creation it starts the music service, checks for an
 * app update, requests new-message counts and may open an ad page. Push data arrives either as an
 * intent bundle, handled once in onResume, or as EventBus events, which can show a notice dialog,
 * mark a tab badge or repeat the update and message requests. The back key sends the task to the
 * background instead of finishing.
 */
package com.norvetra;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.norvetra.activity.home.HomeFragment2;
import com.norvetra.activity.jx.JxMainFragment2;
import com.norvetra.activity.more.MyFragment2;
import com.norvetra.activity.study.StudyMainFragment2;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.INorvetraUpdateAgent;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.NorvetraPush;
import com.norvetra.service.MusicService;
import com.norvetra.service.PushEvent;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.view.BottomNavBar;
import com.norvetra.view.BottomNavItem;
import com.ihimee.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主Activity  ，底部有四个Tab
 *
 */
public abstract class BaseMainActivity extends BaseFragmentActivity implements BottomNavBar.IOnClickBottomNavListener,
        BottomNavBar.IOnClickBottomNavStateListener {

    /**
     * Fragment for tab 0. This getter and the next three are read once in onCreate, in tab order,
     * and can be overridden to replace a tab's fragment.
     */
    public Class<?> getHomeFragment() {
        return HomeFragment2.class;
    }

    public Class<?> getStudyFragment() {
        return StudyMainFragment2.class;
    }

    public Class<?> getJXFragment() {
        return JxMainFragment2.class;
    }

    public Class<?> getMeFragment() {
        return MyFragment2.class;
    }

    /**
     * Bundle key under which the current tab tag, ITEM_0 to ITEM_3, is saved and restored.
     */
    private static final String TAB_ITEM = "tab";

    private TabHost mTabHost;
    private BottomNavBar mBottomNavBar;

    /**
     * Push payload from the launching or newest intent; onResume consumes it and then clears it.
     */
    private Bundle pushBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with EventBus before anything else; onDestroy unregisters it.
        registerReceiver();

        setContentView(R.layout.main_tab);
        Class<?>[] TAB_FRAGMENTS = {
                getHomeFragment(),
                getStudyFragment(),
                getJXFragment(),
                getMeFragment()
        };

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        TabManager mTabManager = new TabManager(this, mTabHost, android.R.id.tabcontent);

        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            // Tag and indicator are both ITEM_ plus the index, so tab i has the tag ITEM_i; the
            // saved-state restore relies on these tags.
            mTabManager.addTab(mTabHost.newTabSpec("ITEM_" + i).setIndicator("ITEM_" + i), TAB_FRAGMENTS[i], null);
        }

        pushBundle = getIntent().getBundleExtra("push_bundle");

        // Restores the tab by the tag that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_ITEM));
        }
        initTabView();
        startService(new Intent(this, MusicService.class)); // 启动音频播放服务
        updateVersion();//检测系统版本更新
        requestNewMessage();//请求是否有消息
        checkADWebInfo();
    }

    /***
     * tab初始化view
     */
    private void initTabView() {
        mBottomNavBar = (BottomNavBar) findViewById(R.id.bottom_nav_layout);
        mBottomNavBar.setOnClickBottomNavListener(this);
        mBottomNavBar.setOnClickBottomNavStateListener(this);
        // The background is chosen from the TabHost's current tab, which after a recreate is the
        // restored one.
        setCurrBackground(mTabHost.getCurrentTab());
    }

    @Override
    public void onClickBottomNavItem(BottomNavItem navItem, int position) {
        // Selecting a tab clears its badge before switching.
        navItem.setMessageVisiable(false);
        SELECT_INDEX currentIndex = getTabCodeByViewID(position);
        mTabHost.setCurrentTab(currentIndex.value);
        setCurrBackground(position);
    }

    /**
     * Positions 0 to 3 each get their own page background; any other value leaves the background
     * unchanged.
     */
    private void setCurrBackground(int position) {
        switch (position) {
            case 0:
                mTabHost.setBackgroundResource(R.drawable.page_bg_home);
                break;
            case 1:
                mTabHost.setBackgroundResource(R.drawable.page_bg_study);
                break;
            case 2:
                mTabHost.setBackgroundResource(R.drawable.page_bg_jx);
                break;
            case 3:
                mTabHost.setBackgroundResource(R.drawable.page_bg_me);
                break;
        }
    }

    @Override
    public boolean onClickBottomNavItemState(int currentPosition) {
        return onTabItemClick(SELECT_INDEX.getTabCode(currentPosition));
    }

    /***
     * @param tabIndex 需要跳转的tab
     * @return 默认返回是否已登录
     */
    public boolean onTabItemClick(SELECT_INDEX tabIndex) {

        return isLogin();
    }

    /*** 根据tab位置获取对应的tabCode*/
    private SELECT_INDEX getTabCodeByViewID(int resId) {
        SELECT_INDEX selectIndex = SELECT_INDEX.HOME;
        switch (resId) {
            case 0:
                selectIndex = SELECT_INDEX.HOME;
                break;
            case 1:
                selectIndex = SELECT_INDEX.STUDY;
                break;
            case 2:
                selectIndex = SELECT_INDEX.SCHOOL;
                break;
            case 3:
                selectIndex = SELECT_INDEX.MORE;
                break;
        }
        return selectIndex;
    }

    /**
     * value is the tab index used by both the TabHost and the BottomNavBar.
     */
    public enum SELECT_INDEX {
        HOME(0), STUDY(1), SCHOOL(2), MORE(3);

        int value;

        SELECT_INDEX(int value) {
            this.value = value;
        }

        public static SELECT_INDEX getTabCode(int tabIndex) {
            SELECT_INDEX selectIndex = SELECT_INDEX.HOME;
            switch (tabIndex) {
                // default shares its branch with case 0, so any out-of-range index, such as a push
                // tab id of 7, resolves to HOME.
                default:
                case 0:
                    selectIndex = SELECT_INDEX.HOME;
                    break;
                case 1:
                    selectIndex = SELECT_INDEX.STUDY;
                    break;
                case 2:
                    selectIndex = SELECT_INDEX.SCHOOL;
                    break;
                case 3:
                    selectIndex = SELECT_INDEX.MORE;
                    break;
            }
            return selectIndex;
        }
    }

    /*** 根据tab Index 设置选中的item*/
    private void setTabIndex(SELECT_INDEX tabCodeIndex) {
        // Only the bar item is selected here, and the newly current item's badge is cleared.
        mBottomNavBar.setSelectItemView(tabCodeIndex.value);
        mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
    }

    /**
     * 重启登陆
     */
    private void resetLogin() {
        updateVersion();
        requestNewMessage();
    }

    /**
     * 检测版本更新
     */
    private void updateVersion() {
        // Sends client type "0" and the installed version name. Only a positive answer shows the
        // update dialog; no update and failure are ignored.
        new INorvetraUpdateAgent().updateVersion(this, getKey(), String.valueOf(0), Helper.getVersionName(this), new INorvetraUpdateAgent.NorvetraUpdateListener() {
            @Override
            public void onUpdateYes(String url) {
                INorvetraUpdateAgent.showUpdateDialog(BaseMainActivity.this, url);
            }

            @Override
            public void onUpdateNo() {

            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    /**
     * 检测是否需要直接打开广告界面
     */
    private void checkADWebInfo() {
        Bundle bundle = new Bundle();
        // When the launching intent carries an ad URL, WebActivity is opened with it as UrlPath
        // and with function set to true.
        String adWebUrl = getIntent().getStringExtra("ad_web_url");
        if (!TextUtils.isEmpty(adWebUrl)) {
            bundle.putString("UrlPath", adWebUrl);
            bundle.putBoolean("function", true);
            IntentUtil.start_activity(BaseMainActivity.this, WebActivity.class, bundle);
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new push bundle; the onResume that follows acts on it.
        pushBundle = intent.getBundleExtra("push_bundle");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A notice or web-notice function type shows the notice dialog, and a tab id of 0 or more
        // selects that tab through getTabCode.
        if (pushBundle != null) {
            int pushTabType = pushBundle.getInt("tabid", -1);
            int functionType = pushBundle.getInt("function_type", -1);
            if (functionType == FunctionType.NOTICE || functionType == FunctionType.WEB_NOTICE_FUNCION) {
                showNoticeDialog(pushBundle.getString("content"), pushBundle.getString("webpage"));
            }
            if (pushTabType >= 0) {
                SELECT_INDEX index = SELECT_INDEX.getTabCode(pushTabType);
                setTabIndex(index);
            }
        }
        // Cleared so that later resumes do not repeat the dialog or the tab switch.
        pushBundle = null;
        String tabTag = mTabHost.getCurrentTabTag();
        int tab = mTabHost.getCurrentTab();
        Helper.log("TAB-Values:" + tabTag + ", " + tab);
        // Keeps the bar's highlighted item in step with the TabHost's current tab.
        mBottomNavBar.setSelectItemView(tab);
    }

    /**
     * 请求消息
     */
    private void requestNewMessage() {
        // Skipped entirely when logged out, so the badges stay as they are.
        if (isLogin()) {
            int circleId = LastIDCache.getLastByDynamic(this, getPerson().getId());
            ChatCache mCache = new ChatCache(this, getPerson().getId());
            // The chat cache is closed right after its highest chat id is read.
            int jxTalkId = mCache.getChatMaxId();
            mCache.close();
            IhimeeHttpParams params = new IhimeeHttpParams();
            params.put("Key", getKey());
            params.put("JxCircleId", String.valueOf(circleId));
            params.put("JxTalkId", "" + jxTalkId);
            params.put("ClientType", String.valueOf(0));
            params.put("Version", Helper.getVersionName(this));
            IhimeeClient.post(this, "http://mapi.example/api/GetNewList_7_1.ashx", params, new RequestInterface() {

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    super.onSuccess(statusCode, jsonObject);
                    newMessageHttpSuccess(jsonObject);
                }

                @Override
                public void onFailure(String errorResponse) {
                    super.onFailure(errorResponse);
                    Helper.log("request message error");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /***
     * @param result 获取新消息的返回值
     */
    protected void newMessageHttpSuccess(JSONObject result) {
        // Result is a list of {Id, New} objects. New is stored per Id, and the Ids are then read
        // as tab indexes. Example: [{"Id":1,"New":3}] shows the badge on tab 1 and clears tabs 0,
        // 2 and 3, because SparseIntArray.get returns 0 for absent keys. The current tab's badge
        // is then hidden.
        BaseModel baseModel = ParseJSON.baseValidate(result);
        if (ParseJSON.baseModel(this, baseModel)) {
            JSONArray jsonArray = result.optJSONArray("Result");
            android.util.SparseIntArray array = new android.util.SparseIntArray();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                array.put(jsonObj.optInt("Id"), jsonObj.optInt("New"));
            }
            for (int i = 0; i < getItemCount(); i++) {
                setCurrentTabMessage(i, array.get(i));
            }
            hideCurrentTabMessage();
        }
    }

    /**
     * True while a notice dialog is showing; it blocks a second dialog until a button or a cancel
     * resets it.
     */
    private boolean noticeDialogEnable = false;

    /*****
     * 推送通知 dialog
     ***/
    private void showNoticeDialog(String title, final String webUrl) {
        if (!noticeDialogEnable) {
            String mTitle = getString(R.string.notice_title_default);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }
            String sureBtnStr = getString(R.string.notice_now_goto);
            String clearBtnStr = getString(R.string.notice_another_time);
            // Without a web URL the dialog offers only an acknowledge button, and the second label
            // is empty.
            if (TextUtils.isEmpty(webUrl)) {
                sureBtnStr = getString(R.string.notice_understand);
                clearBtnStr = "";
            }
            Dialog mDialog = DialogUtil.getDialog(this, mTitle, sureBtnStr, clearBtnStr, new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    noticeDialogEnable = false;
                    if (!TextUtils.isEmpty(webUrl)) {
                        Intent mIntent = new Intent(BaseMainActivity.this, WebActivity.class);
                        mIntent.putExtra("UrlPath", webUrl);
                        mIntent.putExtra("share", true);
                        startActivity(mIntent);
                        // After the page opens, a PushNoticeEvent with ACTION_RESET_WEB_NOTICE is
                        // posted on the default EventBus.
                        EventBus.getDefault().post(new PushNoticeEvent(PushNoticeEvent.ACTION_RESET_WEB_NOTICE));
                    }
                }

                @Override
                public void onClearClick() {
                    noticeDialogEnable = false;
                }
            });
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    noticeDialogEnable = false;
                }
            });
            // Neither the back key nor an outside touch dismisses it, so the flag is reset through
            // one of the two buttons.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
            // Set after show, so the guard above holds while this dialog is up.
            noticeDialogEnable = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAB_ITEM, mTabHost.getCurrentTabTag());
    }

    /***
     * @return 项数
     */
    int getItemCount() {
        // Fixed at four, matching the four tab fragments.
        return 4;
    }

    /**
     * 设置tab消息数量
     *
     * @param tabIndex  tab下标
     * @param msgNubmer 显示消息的数量
     */
    public void setCurrentTabMessage(int tabIndex, int msgNubmer) {
        // Any count above 0 shows the dot on that tab; the current item's dot is then hidden
        // again, so the tab in view never shows one.
        mBottomNavBar.setNavItemMessage(tabIndex, msgNubmer > 0);
        if (mBottomNavBar.getCurrentItemView() != null) {
            mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
        }
    }

    /**
     * 隐藏当前item消息显示
     */
    public void hideCurrentTabMessage() {
        mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background and consumes the key, so back does not
        // finish this activity; other keys get the default handling.
        boolean returns = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            returns = true;
        } else {
            returns = super.onKeyDown(keyCode, event);
        }
        return returns;
    }

    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    /**
     * Both the account change and the tab-message action repeat the update check and the message
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        if (event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT || event.actionType == PushNoticeEvent.ACTION_GET_TAB_MESSAGE) {
            resetLogin();
            Helper.log("----->onPushEventAccount BaseMain " + event.actionType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBasePushConnected(PushEvent pushEvent) {
        // When the push connection is up and a user is logged in, push is registered again with
        // the user id as alias and tags built from the user.
        if (pushEvent.connected && isLogin()) {
            Helper.log("JPush-重启成功");
            String alias = getPerson().getId();
            String tags = NorvetraPush.getTags(getPerson());
            NorvetraPush.getInstance().registerPush(this, alias, tags);
        }
    }

    /*****
     * 监听服务器推送消息
     ****/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBasePushMessage(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        String webUrl = message.getWebpage();
        Helper.log("JPush-onBasePushMessage BaseMain funType:" + functionType + "， tabId：" + tabId + "，" + " title:" + title);
        if (functionType == FunctionType.NOTICE || functionType == FunctionType.WEB_NOTICE_FUNCION) {
            showNoticeDialog(title, webUrl);
        }
        // Only ids 0 to 3 mark a badge; 1 is passed only to make the count positive.
        if (tabId >= 0 && tabId < getItemCount()) {
            setCurrentTabMessage(tabId, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown clears all notifications, pending downloads and HTTP requests, stops the music
        // and upload services, and unregisters from EventBus before the base onDestroy.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        INorvetraDownload.getInstance().clearHttpRequest();
        stopService(new Intent(this, MusicService.class));
        stopService(new Intent(this, VideoUploadService.class));// 停止音频播放服务和上传服务
        IhimeeClient.cancelAll();
        Helper.log("BaseMainActivity", "finish");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
