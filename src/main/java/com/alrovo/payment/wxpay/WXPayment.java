/*
 * Turns a JSON order string into a WeChat PayReq and hands it to the WeChat app. A parse failure,
 * a missing WeChat app or a refused send is reported to the listener at once. The actual payment
 * result arrives later in WXPayEntryActivity, which reads the listener through
 * getPayStatusListener and the app id through getAppId, so pay must run before WeChat answers.
 */
package com.alrovo.payment.wxpay;

import android.app.Activity;
import android.util.Log;

import com.alrovo.payment.IPayment;
import com.alrovo.payment.OnPayStatusListener;
import com.alrovo.payment.PayConstants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 微信支付; WeChat answers through com.alrovo.wxapi.WXPayEntryActivity
 */
public class WXPayment implements IPayment {

    private static final String TAG = "WXPayment";
    /** App id of the last pay request; WXPayEntryActivity opens the SDK with it. */
    private static String sAppId;
    private OnPayStatusListener mListener;

    public static String getAppId() {
        return sAppId;
    }

    @Override
    public void pay(Activity activity, String orderInfo, OnPayStatusListener listener) {
        mListener = listener;
        PayReq req = new PayReq();
        try {
            // All seven keys are required. getString throws for a missing key, so an order without
            // sign, for example, fails here.
            JSONObject json = new JSONObject(orderInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            Log.e(TAG, "bad order info: " + e.getMessage());
            listener.onPayStatus(PayConstants.PAY_STATUS_FAILED, "bad order info");
            return;
        }
        // Stored only after parsing succeeds, so a malformed order leaves the previous app id in
        // place.
        sAppId = req.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            listener.onPayStatus(PayConstants.PAY_STATUS_FAILED, "WeChat is not installed");
        } else if (!api.sendReq(req)) {
            listener.onPayStatus(PayConstants.PAY_STATUS_FAILED, "WeChat refused the pay request");
        }
    }

    @Override
    public OnPayStatusListener getPayStatusListener() {
        return mListener;
    }

    @Override
    public void destroy() {
        mListener = null;
    }

}
