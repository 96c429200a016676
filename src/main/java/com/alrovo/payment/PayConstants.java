/*
 * Shared payment constants: pay-type names, status codes passed to OnPayStatusListener (0 failed,
 * 1 success) and per-method source tags.
 */
package com.alrovo.payment;

/**
 * @Description: 支付常量
 */
public class PayConstants {

    /*支付方式*/
    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_WXPAY = "wxpay";

    /*支付状态*/
    public static final int PAY_STATUS_FAILED = 0;
    public static final int PAY_STATUS_SUCCESS = 1;

    public static final String ALIPAY_SOURCE = "android-alipay";
    public static final String WXPAY_SOURCE = "android-wx";

}
