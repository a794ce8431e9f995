/*
 * Stand-in for the Crosswalk renderer's XWalkUIClient (org.xwalk.core): told of the page title
 * as android.webkit.WebView reports it to the XWalkView it belongs to.
 */
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }
}
