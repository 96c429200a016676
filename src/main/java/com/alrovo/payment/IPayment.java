/*
 * Payment method contract: pay for an order, expose listener, clean up.
 */
package com.alrovo.payment;

import android.app.Activity;

public interface IPayment {

    void pay(Activity activity, String orderInfo, OnPayStatusListener listener);

    OnPayStatusListener getPayStatusListener();

    void destroy();

}
