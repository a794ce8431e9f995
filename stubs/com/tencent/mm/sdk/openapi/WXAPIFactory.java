/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), a payment service that
 * is not served here. The IWXAPI it makes answers unpaid: there is no WeChat client to pay in, so
 * sendReq hands nothing on and returns false. Only a test's own call to setSendAnswerForTest may
 * make a well-formed request count as handed on.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean sendAnswer;
    private static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    /** For tests only: what sendReq answers for a well-formed request (false unless set). */
    public static void setSendAnswerForTest(boolean handedOn) {
        sendAnswer = handedOn;
    }

    /** For tests only: the last request given to sendReq, or null. */
    public static BaseReq getLastReqForTest() {
        return lastReq;
    }

    private static class StandInApi implements IWXAPI {

        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                return false;
            }
            lastReq = req;
            return sendAnswer;
        }
    }
}
