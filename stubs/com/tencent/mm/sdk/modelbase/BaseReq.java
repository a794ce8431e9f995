/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request sent to the
 * WeChat client through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** Whether the request carries what it needs to be sent. */
    public abstract boolean checkArgs();
}
