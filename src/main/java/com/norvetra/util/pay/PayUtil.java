package com.norvetra.util.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.norvetra.util.Helper;

import java.util.Map;

/**
 * 支付宝支付辅助类
 * The signed order comes from the web page. Alipay's answer is handed to the listener on the main
 * thread: status 9000 is paid (paySuccess with the result text and the status), anything else is
 * a failure reported with its status code.
 */
public class PayUtil {

    private static final String PAY_SUCCESS = "9000";

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PayUtil() {
    }

    public void payALi(final Activity activity, final String orderInfo, final PayListener listener) {
        if (activity == null || TextUtils.isEmpty(orderInfo)) {
            if (listener != null) {
                listener.payFailed("4001");
            }
            return;
        }
        // The pay call blocks until Alipay answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                final String resultInfo = result.get("result");
                Helper.log("alipay:" + status + " , " + result.get("memo"));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (PAY_SUCCESS.equals(status)) {
                            listener.paySuccess(resultInfo, status);
                        } else {
                            listener.payFailed(status);
                        }
                    }
                });
            }
        }).start();
    }
}
