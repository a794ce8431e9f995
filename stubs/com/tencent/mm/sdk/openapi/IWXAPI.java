/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle on the
 * WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the request was handed to the WeChat client. */
    boolean sendReq(BaseReq req);

    /** Reads the answer the WeChat client put in the intent and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
