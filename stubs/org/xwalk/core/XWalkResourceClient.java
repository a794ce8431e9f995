/*
 * Stand-in for the Crosswalk renderer's XWalkResourceClient (org.xwalk.core): told of load
 * start, finish, progress, errors, SSL errors and URL overrides, as android.webkit.WebView
 * reports them to the XWalkView it belongs to.
 */
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /** True when the app handled the URL itself and the view must not load it. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** The default refuses the page; the first value given to callback decides. */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
