package com.ihimee.chs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.norvetra.util.pay.WeixinPay;
import com.ihimee.chs.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: WeChat starts it with the payment's answer. A pay answer goes on to the page
 * as the broadcast WeixinPay.PAY_FINISH with its error code as WeixinPay.PAY_CODE.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_appid));
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(WeixinPay.PAY_FINISH);
            intent.putExtra(WeixinPay.PAY_CODE, String.valueOf(resp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
