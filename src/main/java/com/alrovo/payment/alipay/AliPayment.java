/*
 * Runs an Alipay payment on a background thread and reports one success or failure to the listener
 * on the main thread. The listener is kept in a field so that destroy can drop it; a result
 * arriving after destroy is then not delivered.
 */
package com.alrovo.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.alrovo.payment.IPayment;
import com.alrovo.payment.OnPayStatusListener;
import com.alrovo.payment.PayConstants;

import java.util.Map;

/**
 * @Description: 支付宝支付
 */
public class AliPayment implements IPayment {

    private static final String ALIPAY_SUCCESS = "9000";
    private OnPayStatusListener mListener;

    @Override
    public void pay(final Activity activity, final String orderInfo, OnPayStatusListener listener) {
        mListener = listener;
        // PayTask blocks until the payment ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Only a resultStatus equal to ALIPAY_SUCCESS counts as success. Any other code,
                // or a missing one, is reported as failed, along with the SDK's memo text.
                final int status = ALIPAY_SUCCESS.equals(result.get("resultStatus"))
                        ? PayConstants.PAY_STATUS_SUCCESS : PayConstants.PAY_STATUS_FAILED;
                final String memo = result.get("memo");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the post runs, not when the thread started.
                        if (mListener != null) {
                            mListener.onPayStatus(status, memo);
                        }
                    }
                });
            }
        }, "AliPayment").start();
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
