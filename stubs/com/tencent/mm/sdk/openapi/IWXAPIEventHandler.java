/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi): what
 * IWXAPI.handleIntent hands the answer it reads to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
