// Stand-in for Alipay's PayTask (billing). The served package needs the Alipay app or its web
// cashier, neither of which runs here. It never charges anyone: payV2 answers unpaid, unless a
// test has called setPaysForTest(true) itself (nothing in src/main calls it).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paysForTest;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to open its cashier.
     */
    public PayTask(Activity activity) {
    }

    /** Only a test may make the stand-in pay. */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    /** Pays orderInfo; the answer carries resultStatus ("9000" = paid), result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4001");
            result.put("memo", "order info is empty");
        } else if (paysForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "paid (set to pay by a test)");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "not paid: no Alipay app or cashier here");
        }
        result.put("result", "");
        Log.d("PayTask", "payV2 -> " + result);
        return result;
    }
}
