// Stand-in for the Alipay payment SDK's com.alipay.sdk.app.PayTask, which can't be had here.
// There is no payment service behind it: every order is answered as not paid (resultStatus
// "4000", the SDK's code for a failed order). Only a test may set another answer, through
// setTestAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer every order gets: not paid. */
    public static final String STATUS_NOT_PAID = "4000";

    private static String testStatus;
    private static String testResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status and result text the next orders get, or null to go back to the
     * unpaid answer.
     */
    public static void setTestAnswer(String status, String result) {
        testStatus = status;
        testResult = result;
    }

    /**
     * Pays the signed order. Blocks like the SDK does, so it must not run on the main thread.
     * Returns the keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        if (testStatus != null) {
            answer.put("resultStatus", testStatus);
            answer.put("result", testResult == null ? "" : testResult);
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", STATUS_NOT_PAID);
            answer.put("result", "");
            answer.put("memo", "payment service not available");
        }
        return answer;
    }
}
