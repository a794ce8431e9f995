/*
 * Shows a web page in a WebFragment with a share action whose title and text come from the
 * launching intent. The PageTitle, UrlPath, ShareTitle and ShareContent extras are read before the
 * top bar and fragment are built. The share button always shares them with the app logo and the
 * starting URL. No listener is given to the fragment, so the page's title and load state never
 * change the bar.
 */
package com.norvetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class WebActivity2 extends BaseFragmentActivity {

    private String shareTitle;
    private String shareContent;
    private String pageTitle;
    private String urlPath;
    private TopBar topbar;
    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getIntent().getStringExtra("PageTitle");
        urlPath = getIntent().getStringExtra("UrlPath");
        shareTitle = getIntent().getStringExtra("ShareTitle");
        shareContent = getIntent().getStringExtra("ShareContent");
        setContentView(R.layout.web_layout2);
        initTopBar();
        startWebFragment();
    }

    private void initTopBar() {
        topbar = (TopBar) findViewById(R.id.web_topbar);
        // Without a PageTitle extra the bar's title is left as it is.
        if (!TextUtils.isEmpty(pageTitle)) {
            topbar.setTitle(pageTitle);
        }

        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                WebActivity2.this.finish();
            }

            @Override
            public void rightBtnClick() {
                // Share data is fixed at launch: logo, ShareTitle, ShareContent and the starting
                // URL, in that order, whatever page is showing now.
                String logoImagePath = AppConfigUtil.getAppLogoPath(WebActivity2.this);
                ShareUtil mShareUtil = new ShareUtil(WebActivity2.this);
                mShareUtil.share(getString(R.string.share_str), new String[]{
                        logoImagePath, shareTitle, shareContent, urlPath});
            }
        });
    }

    private void startWebFragment() {
        mWebFragment = WebFragment.getInstance(urlPath, null);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.webview_content, mWebFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    @Override
    public void onBackPressed() {
        // Back goes through web history first and finishes only when none is left.
        if (mWebFragment.canGoBack())
            mWebFragment.goBack();
        else
            finish();
    }


}
