/*
 * WeChat starts this activity with a result intent, and the SDK parses it and calls onResp. onResp
 * forwards success or failure to the listener of the WXPayment that PaymentProxy currently holds.
 * The activity finishes after every intent, whether or not it carried a result.
 */
package com.alrovo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrovo.payment.IPayment;
import com.alrovo.payment.PayConstants;
import com.alrovo.payment.PaymentProxy;
import com.alrovo.payment.wxpay.WXPayment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers payment results here (applicationId + ".wxapi.WXPayEntryActivity"); the result
 * goes to the current WeChat payment's listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app id from the last WXPayment.pay call in this process.
        api = WXAPIFactory.createWXAPI(this, WXPayment.getAppId());
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            Log.w(TAG, "not a WeChat result");
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        IPayment payment = PaymentProxy.getInstance().getPayment();
        // Results of any other type are logged and dropped, as are results that arrive when the
        // current payment is not a WXPayment or its listener was cleared by destroy.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || !(payment instanceof WXPayment)
                || payment.getPayStatusListener() == null) {
            Log.w(TAG, "no WeChat payment waits for type " + resp.getType());
            return;
        }
        // Only errCode ERR_OK counts as success; any other code, such as a user cancel, is
        // reported as failed with errStr.
        payment.getPayStatusListener().onPayStatus(resp.errCode == BaseResp.ErrCode.ERR_OK
                ? PayConstants.PAY_STATUS_SUCCESS : PayConstants.PAY_STATUS_FAILED, resp.errStr);
    }
}
