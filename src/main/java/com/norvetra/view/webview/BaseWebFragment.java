/*
 * Fragment that loads one URL in a WebView and reports page titles and load results to an optional
 * WebViewListener; before each load it adds key, core, clienttype and lang query parameters.
 * getInstance stores the URL and listener before the view exists, and initWiget then builds the
 * views, applies settings and starts the load. The isError flag links the clients: onReceivedError
 * sets it and swaps in a blank page, it suppresses titles and makes onPageFinished report failure,
 * and only pull-to-refresh clears it and reloads. Tel links open the dialer, and long-pressing an
 * image offers to save it.
 */
package com.norvetra.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvetra.WebFragment;
import com.norvetra.WebJSRecordLayout;
import com.norvetra.base.BaseFragment2;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseWebFragment extends BaseFragment2 {
    private String webUrl;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private View mAlertView;
    private WebView webView;
    private WebJSRecordLayout jsRecordLayout;

    private WebFragment.WebViewListener mWebViewListener;

    /**
     * Set by onReceivedError and cleared only by pull-to-refresh; while true, titles are not
     * forwarded, the reload panel stays visible and onPageFinished reports failure.
     */
    private boolean isError;

    /**
     * Stores the URL and listener for initWiget; the listener may be null, and each use of it is
     * null-checked.
     */
    public static BaseWebFragment getInstance(String openUrl, WebFragment.WebViewListener mWebViewListener) {
        BaseWebFragment mFragment = new BaseWebFragment();
        mFragment.mWebViewListener = mWebViewListener;
        mFragment.webUrl = openUrl;
        return mFragment;
    }

    @Override
    protected int getLayoutViewID() {
        return R.layout.webview_layout_base;
    }

    @Override
    protected void initWiget(View rootView) {
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);

        // The reload panel is inflated at once and hidden, so the web clients only toggle its
        // visibility.
        ViewStub mViewStub = (ViewStub) findViewById(R.id.rl_re_load);
        mAlertView = mViewStub.inflate();
        mAlertView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        webView = (WebView) findViewById(R.id.web_webview);

        // Settings are applied before the first loadUrl so the first page already gets JavaScript
        // and the zoom options.
        initWebSetting();


        webView.requestFocus();
        webView.loadUrl(formatUrl(webUrl));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag before reloading lets the new page's title and finish result
                // be reported again.
                isError = false;
                webView.loadUrl(formatUrl(webUrl));
                // The refresh spinner is stopped at once; load progress is shown by the progress
                // bar instead.
                refreshLayout.setRefreshing(false);
            }
        });
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh starts only when the page is scrolled to its top.
                return webView.getScrollY() > 0;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Helper.log("onProgressChanged");
                progressBar.setProgress(newProgress);

                // The bar is visible only while progress is below 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if(!isError && mWebViewListener != null){
                    String s = title;
                    // A title containing key= in any case is replaced by an empty string before it
                    // is forwarded.
                    if(title.toLowerCase().contains("key=")){
                        s = "";
                    }
                    mWebViewListener.onReceivedTitle(s);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Helper.log("shouldOverrideUrlLoading:" + url);
                boolean flag;
                // tel: links open the dialer with the number filled in and are reported as
                // handled; other URLs get the default WebViewClient answer.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    flag = true;
                } else {
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops a page with a certificate error from loading.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Helper.log("onReceivedError:" + description);
                // Shows the reload panel, marks the error and loads about:blank in place of the
                // failed page; that blank page's onPageFinished then reports failure because
                // isError is still true.
                mAlertView.setVisibility(View.VISIBLE);
                isError = true;
                webView.loadUrl("about:blank");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Helper.log("onPageFinished:" + view.canGoBack() + ", " + webView.canGoBack() + "," + url);
                if (mWebViewListener != null) {
                    mWebViewListener.onPageFinished(!isError);
                }
                // A successful load hides the reload panel that an earlier error showed.
                if (!isError) {
                    mAlertView.setVisibility(View.GONE);
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult htr = webView.getHitTestResult();
                // Only images offer the save dialog; returning false lets the WebView still handle
                // the long press as usual.
                if (WebView.HitTestResult.IMAGE_TYPE == htr.getType()) {
                    final String url = htr.getExtra();
                    DialogUtil.showSavePhoto(getActivity(), url);
                }
                return false;
            }
        });

    }

    private void initWebSetting(){
        WebSettings webSettings = webView.getSettings();
        //设置支持javaScript脚步
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Mixed content mode exists from Lollipop on; here it blocks http resources on https
        // pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private String formatUrl(String urlStr) {

        // Chooses lang=zh when Helper.isChinese reports true, otherwise lang=en.
        boolean s = Helper.isChinese(getContext());

        try {
            URL mUrl = new URL(urlStr);
            String query = mUrl.getQuery();
            if (TextUtils.isEmpty(query)) {

                StringBuilder webUrl = new StringBuilder(urlStr)
                        .append("?").append("key=").append(getKey()).append("&")
                        .append("core=").append(getString(R.string.platform_versions_str)).append("&")
                        .append("clienttype=").append(0).append("&")
                        .append("lang=").append(s ? "zh" : "en");
                urlStr = webUrl.toString();
            } else {
                // Parameters are read from a lowercased copy so names and the placeholder match in
                // any case, but appends and replacements go to the original string.
                Uri tempUri = Uri.parse(urlStr.toLowerCase());
                String key = tempUri.getQueryParameter("key");
                String clienttype = tempUri.getQueryParameter("clienttype");
                String lang = tempUri.getQueryParameter("lang");
                String core = tempUri.getQueryParameter("core");

                StringBuilder webUrl = new StringBuilder(urlStr);
                // An absent key is appended when getKey is non-empty. A key equal to the
                // [norvetra-key] placeholder is replaced everywhere, case-insensitively, by
                // getKey, with quoteReplacement keeping any dollar sign or backslash in the key
                // literal. Any other key is left as is.
                if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(getKey())) {
                    webUrl.append("&").append("key=").append(getKey());
                } else if (!TextUtils.isEmpty(getKey()) && key.equals("[norvetra-key]")) {
                    String tempUrl = webUrl.toString()
                            .replaceAll("(?i)" + Pattern.quote("[NORVETRA-KEY]"), Matcher.quoteReplacement(getKey()));
                    webUrl.delete(0,webUrl.length());
                    webUrl.append(tempUrl);
                }
                // Each remaining parameter is appended only when absent, so values already in the
                // URL win; for example a=1 becomes a=1&key=K&core=C&clienttype=0&lang=en when none
                // are present.
                if (TextUtils.isEmpty(core)) {
                    webUrl.append("&core=").append(getString(R.string.platform_versions_str));
                }
                if (TextUtils.isEmpty(clienttype)) {
                    webUrl.append("&").append("clienttype=").append(0);
                }
                if (TextUtils.isEmpty(lang)) {
                    webUrl.append("&").append("lang=").append(s ? "zh" : "en");
                }
                urlStr = webUrl.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return urlStr;
    }



}
