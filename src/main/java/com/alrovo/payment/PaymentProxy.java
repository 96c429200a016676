/*
 * Process-wide singleton that holds the current Activity weakly, so a finished activity can be
 * collected, and creates the payment implementation for a requested type; getPayment() returns the
 * one created last.
 */
package com.alrovo.payment;

import android.app.Activity;

import com.alrovo.payment.alipay.AliPayment;
import com.alrovo.payment.wxpay.WXPayment;

import java.lang.ref.WeakReference;

public class PaymentProxy {

    private static final String TAG = "PaymentProxy";
    private IPayment mIPayment;
    private static final PaymentProxy mInstance = new PaymentProxy();
    private WeakReference<Activity> activity;

    private PaymentProxy() {
    }

    public static PaymentProxy getInstance() {
        return mInstance;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /**
     * 根据支付方式获取支付实现
     *
     * @param payType
     */
    public IPayment getPayment(String payType) {
        // Each known name gets a fresh instance; any other name leaves mIPayment unchanged, so the
        // previous implementation, or null, is returned.
        if (payType.equals("aliPayment")) {
            mIPayment = new AliPayment();
        }
        if (payType.equals("weChatPayment")) {
            mIPayment = new WXPayment();
        }
        return mIPayment;
    }

    public IPayment getPayment() {
        return mIPayment;
    }


}
