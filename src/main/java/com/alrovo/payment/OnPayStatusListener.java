package com.alrovo.payment;

/**
 * @Description: 支付状态
 */
public interface OnPayStatusListener {
    /**
     * 支付状态回调
     * @param status
     * @param message
     */
    void onPayStatus(int status, String message);
}
