/*
 * Stand-in for the Crosswalk renderer's XWalkHitTestResult (org.xwalk.core): what lies under the
 * last touch, taken from android.webkit.WebView's hit test result.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkHitTestResult {

    public enum type {
        UNKNOWN_TYPE,
        ANCHOR_TYPE,
        PHONE_TYPE,
        GEO_TYPE,
        EMAIL_TYPE,
        IMAGE_TYPE,
        IMAGE_ANCHOR_TYPE,
        SRC_ANCHOR_TYPE,
        SRC_IMAGE_ANCHOR_TYPE,
        EDIT_TEXT_TYPE
    }

    private final type mType;
    private final String mExtra;

    XWalkHitTestResult(WebView.HitTestResult result) {
        mType = result == null ? type.UNKNOWN_TYPE : convert(result.getType());
        mExtra = result == null ? null : result.getExtra();
    }

    public type getType() {
        return mType;
    }

    public String getExtra() {
        return mExtra;
    }

    private static type convert(int webViewType) {
        switch (webViewType) {
            case WebView.HitTestResult.PHONE_TYPE:
                return type.PHONE_TYPE;
            case WebView.HitTestResult.GEO_TYPE:
                return type.GEO_TYPE;
            case WebView.HitTestResult.EMAIL_TYPE:
                return type.EMAIL_TYPE;
            case WebView.HitTestResult.IMAGE_TYPE:
                return type.IMAGE_TYPE;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                return type.SRC_ANCHOR_TYPE;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                return type.SRC_IMAGE_ANCHOR_TYPE;
            case WebView.HitTestResult.EDIT_TEXT_TYPE:
                return type.EDIT_TEXT_TYPE;
            default:
                return type.UNKNOWN_TYPE;
        }
    }
}
