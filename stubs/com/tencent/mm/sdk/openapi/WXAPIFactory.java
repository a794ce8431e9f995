/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), a payment service that
 * is not served here. The IWXAPI it makes answers unpaid: sendReq hands a well-formed request to a
 * client that pays nothing, which answers as the user's cancel (errCode -2) by starting the app's
 * <package>.wxapi.WXPayEntryActivity, where handleIntent reads the answer. Only a test's own call
 * to setPaidForTest may make it answer paid (errCode 0).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String ERR_CODE = "wxapi_pay_err_code";
    private static final int USER_CANCEL = -2;

    private static volatile boolean paid;
    private static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    /** For tests only: whether requests are answered paid (false unless set). */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** For tests only: the last request given to sendReq, or null. */
    public static BaseReq getLastReqForTest() {
        return lastReq;
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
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
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(ERR_CODE, paid ? 0 : USER_CANCEL)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(ERR_CODE, USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
