/*
 * Stand-in for the Crosswalk renderer's XWalkNavigationHistory (org.xwalk.core): the back and
 * forward list of an XWalkView, handed on to android.webkit.WebView.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView mWebView;

    XWalkNavigationHistory(WebView webView) {
        mWebView = webView;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    /** Moves steps entries back or forward, when the history has them. */
    public void navigate(Direction direction, int steps) {
        int offset = direction == Direction.BACKWARD ? -steps : steps;
        if (mWebView.canGoBackOrForward(offset)) {
            mWebView.goBackOrForward(offset);
        }
    }
}
