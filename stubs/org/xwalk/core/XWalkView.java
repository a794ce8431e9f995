/*
 * Stand-in for the Crosswalk renderer's XWalkView (org.xwalk.core), a renderer that is not served
 * here: a plain view over android.webkit.WebView. It loads URLs and content, registers
 * JavaScript interfaces, evaluates script, goes back and forward, and reports load start,
 * finish, progress, title and errors to its XWalkResourceClient and XWalkUIClient as the WebView
 * reports them.
 *
 * The WebView fills this frame. Its scroll position is mirrored on the frame (getScrollY(),
 * onScrollChanged) while the WebView is drawn in place, so code reading the frame's scroll sees
 * the page's.
 *
 * Note: android.webkit.WebView exposes to page script only methods annotated with
 * android.webkit.JavascriptInterface; methods carrying only org.xwalk.core.JavascriptInterface
 * are registered but not reachable from script on a device.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private final WebView mWebView;
    private final XWalkSettings mSettings;
    private final XWalkNavigationHistory mHistory;
    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;
    private boolean mZOrderOnTop;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new PageView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new XWalkSettings(mWebView.getSettings());
        mHistory = new XWalkNavigationHistory(mWebView);
        mResourceClient = new XWalkResourceClient(this);
        mUIClient = new XWalkUIClient(this);
        mWebView.setWebViewClient(new ResourceBridge());
        mWebView.setWebChromeClient(new ChromeBridge());
    }

    /** Loads a URL; a "javascript:" URL is evaluated in the current page instead. */
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:") && Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public XWalkHitTestResult getHitTestResult() {
        return new XWalkHitTestResult(mWebView.getHitTestResult());
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client == null ? new XWalkResourceClient(this) : client;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client == null ? new XWalkUIClient(this) : client;
    }

    /** Kept only: the WebView draws in the window, with no surface of its own to order. */
    public void setZOrderOnTop(boolean onTop) {
        mZOrderOnTop = onTop;
    }

    /** Long presses land on the WebView, so the listener is set there too and told of this view. */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (mWebView == null) {
            return;
        }
        if (listener == null) {
            mWebView.setOnLongClickListener(null);
        } else {
            mWebView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onLongClick(XWalkView.this);
                }
            });
        }
    }

    public void onDestroy() {
        mWebView.stopLoading();
        mWebView.destroy();
    }

    /** The WebView inside; its scrolling is mirrored on the frame. */
    private class PageView extends WebView {

        PageView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // The frame scrolls with the page and the page is moved back by the same amount, so
            // it stays where it is drawn while XWalkView.getScrollY() reads the page's scroll.
            setTranslationX(l);
            setTranslationY(t);
            XWalkView.this.scrollTo(l, t);
        }
    }

    private class ResourceBridge extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mResourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mResourceClient.onLoadFinished(XWalkView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            mResourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                private boolean answered;

                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (answered) {
                        return;
                    }
                    answered = true;
                    if (proceed != null && proceed) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }
    }

    private class ChromeBridge extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mResourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mUIClient.onReceivedTitle(XWalkView.this, title);
        }
    }
}
