/*
 * Hosts a web page in a WebFragment under a top bar, opened through the openWebPage overloads,
 * which pass the URL, title and a share flag as extras. The fragment's listener updates the title,
 * shows or hides the share button when a page finishes loading, and hands back share JSON that
 * becomes a share dialog. While open, the activity listens on EventBus for login events, logs in
 * with their credentials and closes on success. On destroy it reads the fragment's online work
 * info and, when that holds an id and a type, sends a homework-created notice.
 */
package com.norvetra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.notice.event.LoginEvent;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity {

    private String title;
    private String urlPath;
    private TopBar topbar;
    private WebFragment mWebFragment;
    private boolean share;

    /**
     * 显示url 路径web界面
     *
     * @param context
     * @param url
     */
    public static void openWebPage(Context context, String url) {
        // Defaults to an empty title and no sharing.
        openWebPage(context, url, "");
    }

    /**
     * 显示url 路径web界面
     *
     * @param context
     * @param url
     */
    public static void openWebPage(Context context, String url, String title) {
        // Sharing is off unless the four-argument overload is used.
        openWebPage(context, url, title, false);
    }

    /**
     * 显示url 路径web界面
     *
     * @param context
     * @param url
     */
    public static void openWebPage(Context context, String url, String title, boolean canShare) {
        Intent mIntent = new Intent(context, WebActivity.class);
        mIntent.putExtra("UrlPath", url);
        mIntent.putExtra("Title", title);
        mIntent.putExtra("share", canShare);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because initTopBar and startWebFragment both use them.
        title = getIntent().getStringExtra("Title");
        urlPath = getIntent().getStringExtra("UrlPath");
        share = getIntent().getBooleanExtra("share", false);

        setContentView(R.layout.web_layout);
        initTopBar();
        startWebFragment();
        // Registered last and unregistered in onDestroy; loginEvent only runs between the two.
        EventBus.getDefault().register(this);
    }

    private void initTopBar() {
        topbar = ((TopBar) findViewById(R.id.web_topbar));
        // A missing Title extra shows an empty title; the page's own title can replace it later
        // through onReceivedTitle.
        topbar.setTitle(title != null ? title : "");
        topbar.setLeftVisible(true);
        if (share) {
            topbar.setRightBackground(R.drawable.share_normal);
        } else {
            topbar.setRightVisible(false);
        }
        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                // The button only calls into the fragment; the share dialog itself opens when the
                // fragment's listener delivers content to setShareContent.
                mWebFragment.shareJS();
            }
        });
    }

    private void startWebFragment() {
        // The listener passed here is how the page reports titles, load results and share data
        // back to this activity.
        mWebFragment = WebFragment.getInstance(urlPath, mWebViewListener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.webview_content, mWebFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private WebFragment.WebViewListener mWebViewListener = new WebFragment.WebViewListener() {

        @Override
        public void onReceivedTitle(String title) {
            // Empty page titles are ignored so the current title stays.
            if (!TextUtils.isEmpty(title)) {
                topbar.setTitle(title);
            }
        }

        @Override
        public void onPageFinished(boolean loadSuccess) {
            // The share button stays only when sharing was requested and the load succeeded; a
            // failed load hides it even on a shareable page.
            if (loadSuccess && share) {
                topbar.setRightBackground(R.drawable.share_normal);
            } else {
                topbar.setRightVisible(false);
            }
        }

        @Override
        public void setShareContent(String content) {
            openShareDialog(content);
        }
    };

    /**
     * 打开分享框
     */
    private void openShareDialog(String result) {
        Helper.log("openShareDialog" + "+" + result);

        try {
            // Expects JSON with Title, Content, ImageUrl, LinkUrl and an optional ShareList;
            // missing keys become empty strings, and invalid JSON is only printed, so no dialog
            // appears.
            JSONObject jsonObject = new JSONObject(result);
            String title = jsonObject.optString("Title");
            String content = jsonObject.optString("Content");
            String iamgeUrl = jsonObject.optString("ImageUrl");
            String url = jsonObject.optString("LinkUrl");
            JSONArray platformListArray = jsonObject.optJSONArray("ShareList");
            // Empty content falls back to the title, and an ImageUrl that ShareUtil does not
            // accept as an image is replaced by the app logo.
            if (TextUtils.isEmpty(content)) {
                content = title;
            }
            ShareUtil mShareUtil = new ShareUtil(this);

            if (!mShareUtil.isImageUrl(iamgeUrl)) {
                iamgeUrl = AppConfigUtil.getAppLogoPath(this);
            }

            // With no ShareList, or an empty one, the default share dialog is used; the array
            // order is image, title, content, link.
            if (platformListArray == null || platformListArray.length() == 0) {
                mShareUtil.share(getString(R.string.share_str), new String[]{iamgeUrl, title, content, url});
            } else {
                ArrayList<PlatformModel> platformList = new ArrayList<>();
                // Each item's type string is parsed as an integer platform id. Non-object items,
                // non-numeric types (including empty ones) and ids with no known platform are
                // skipped. E.g. types "1" and "x" leave only platform 1, and only if ShareUtil
                // knows it.
                for (int i = 0; i < platformListArray.length(); i++) {
                    JSONObject item = platformListArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    int id;
                    try {
                        id = Integer.valueOf(item.optString("type"));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    PlatformModel model = mShareUtil.getPlatformByID(id);
                    if (model != null) {
                        platformList.add(model);
                    }
                }
                mShareUtil.share(getString(R.string.share_str), platformList, new String[]{iamgeUrl, title, content, url});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread for each LoginEvent posted while this page is open; a successful
     * login posts an account-change notice and closes the page, and an error is only toasted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        Helper.log("----->loginEvent " + event.getUserName());
        LoginHelper.requestLoginServer(getApplication(), event.getUserName(), event.getPassword(), new LoginHelper.LoginListener() {
            @Override
            public void onSuccess(LoginModel result) {
                EventBus.getDefault().post(new PushNoticeEvent(PushNoticeEvent.ACTION_CHANGE_ACCOUNT));
                WebActivity.this.finish();
            }

            @Override
            public void onError(String errorStr) {
                Helper.toast(WebActivity.this.getApplication(), errorStr);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when there is none.
        if (mWebFragment.canGoBack())
            mWebFragment.goBack();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no login event arrives during teardown.
        EventBus.getDefault().unregister(this);
        if (mWebFragment != null) {
            // Work info is a comma-separated id and type, e.g. "37,2" sends id "37" with type 2;
            // parts after the second are ignored and fewer than two parts send nothing.
            String workinfo = mWebFragment.getOnlineWorkinfo();
            if (!TextUtils.isEmpty(workinfo)) {
                String[] tempWork = workinfo.split(",");
                if (tempWork.length >= 2) {
                    Intent intent = new Intent("norvetra.action.create_homework_success");
                    intent.putExtra("homework_item_id", tempWork[0]);
                    intent.putExtra("homework_item_type", Integer.valueOf(tempWork[1]));
                    NoticeManageCenter.getInstance().sendNotice(intent);
                }
            }
        }
        super.onDestroy();
    }
}
