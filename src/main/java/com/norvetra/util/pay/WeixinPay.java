/*
 * Wraps the WeChat SDK API to launch a payment. The constructor registers the app id from
 * resources once. Each pay call then fills a PayReq with that id plus the order fields passed in
 * and sends it, logging only whether it was dispatched.
 */
package com.norvetra.util.pay;

import android.content.Context;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付辅助类
 * 
 */
public class WeixinPay {
    public static String PAY_FINISH  = "com.ihimee.wxpay_finish";
    public static String PAY_CODE   = "com.ihimee.wxpay_result_code";

    private IWXAPI api;
    private String APP_ID;

    public WeixinPay(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
        // The app id is read once here and reused for every request this instance sends.
        APP_ID = context.getResources().getString(R.string.weixin_appid);
        api.registerApp(APP_ID);
    }


    public void pay(Context context, String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign){
        Helper.log("weixinpay:"+partnerid+" , "+prepayid+" , "+packageStr+" , "+noncestr+" , "+timestamp+" , "+sign);
        //商家ID、预支付交易会话ID、扩展字段、随机字符串、时间戳、签名
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageStr;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // sendReq reports only whether the request was handed off, not whether the payment
        // succeeded.
        boolean sendreq=api.sendReq(req);
        Helper.log("正常调起支付:"+sendreq);


    }
}
