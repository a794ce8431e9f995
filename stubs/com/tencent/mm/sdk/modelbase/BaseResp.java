/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): the WeChat client's
 * answer to a request, read from an intent by IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 when done, -2 when the user cancelled. */
    public int errCode;

    /** Which kind of request this answers (a ConstantsAPI command). */
    public abstract int getType();
}
