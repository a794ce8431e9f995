/*
 * Stand-in for the Crosswalk renderer's XWalkSettings (org.xwalk.core): the settings of an
 * XWalkView, handed on to the android.webkit.WebSettings of the WebView inside it.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {

    public static final int LOAD_DEFAULT = WebSettings.LOAD_DEFAULT;

    public enum LayoutAlgorithm {
        NORMAL
    }

    private final WebSettings mSettings;
    private boolean mSupportSpatialNavigation;

    XWalkSettings(WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }

    public void setCacheMode(int mode) {
        mSettings.setCacheMode(mode);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSettings.setDomStorageEnabled(flag);
    }

    @SuppressWarnings("deprecation")
    public void setDatabaseEnabled(boolean flag) {
        mSettings.setDatabaseEnabled(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        mSettings.setAllowFileAccess(allow);
    }

    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    /** Kept only: android.webkit.WebSettings has no such setting. */
    public void setSupportSpatialNavigation(boolean enable) {
        mSupportSpatialNavigation = enable;
    }

    @SuppressWarnings("deprecation")
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mSettings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }
}
