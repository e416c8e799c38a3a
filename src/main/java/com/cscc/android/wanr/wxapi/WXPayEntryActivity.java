package com.cscc.android.wanr.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import constant.Constants;

import io.dcloud.common.util.JSUtil;

/**
 * 微信支付回调: answers the page that called payPay (Constants.PAY_WEBVIEW, PAY_CALLBACKID).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAuth.getInstance(this).getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        if (resp.errCode == 0) {
            result = Constants.PayResult.PAY_RESULT_OK;
        } else if (resp.errCode == -2) {
            result = Constants.PayResult.PAY_RESULT_CANCEL;
        } else {
            result = Constants.PayResult.PAY_RESULT_FAILURE;
        }
        JSUtil.execCallback(Constants.PAY_WEBVIEW, Constants.PAY_CALLBACKID, result, JSUtil.OK, false);
    }
}
