/*
 * Tests the payment channel's Alipay and WeChat paths and the route a WeChat pay response takes
 * back to the caller. pay() sends a call and polls, sleeping and draining the main looper, because
 * Alipay work runs off the main thread and its answer is posted back. PayTask.setPaysForTest
 * switches the Alipay SDK between failing and paying and is reset in finally, so other tests see
 * the failing default. deliverPayResp builds the intent WeChat would send so WXPayEntryActivity
 * can hand the response to PaymentProxy's current WeChat payment.
 */
package com.alrovo.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.alrovo.MainActivity;
import com.alrovo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {
    /**
     * A complete WeChat order; its prepay id p1 matches the one put in each delivered response.
     */
    private static final String WX_ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"9\",\"prepayid\":\"p1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1700000000,\"sign\":\"s\"}";
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Reply pay(String method, Map<String, ?> args, int tries) throws InterruptedException {
        Reply reply = dart.call("payment", method, args);
        // tries bounds the wait at about tries × 10 ms of sleep, e.g. 30 tries is about 300 ms,
        // after which the reply may still be pending.
        for (int i = 0; i < tries && !reply.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    public void aliPaymentAnswersOnTheMainThreadAndPaysOnlyWhenSetToPay() throws Exception {
        assertEquals("0", pay("aliPayment", Collections.singletonMap("orderInfo", "app_id=1&sign=s"), 1000).getValue());
        PayTask.setPaysForTest(true);
        try {
            Reply paid = dart.call("payment", "aliPayment", Collections.singletonMap("orderInfo", "app_id=1&sign=s"));
            // Even with time for the pay to finish, the answer waits for the main looper, so it is
            // posted to the main thread rather than sent from the worker.
            Thread.sleep(300);
            assertFalse(paid.isDone());
            shadowOf(getMainLooper()).idle();
            assertEquals("1", paid.getValue());
            // Without an orderInfo argument no reply arrives within 30 tries.
            assertFalse(pay("aliPayment", Collections.singletonMap("other", "x"), 30).isDone());
        } finally {
            PayTask.setPaysForTest(false);
        }
    }

    @Test
    public void weChatPaymentFailsAtOnceWithoutWeChatOrWithBadJson() {
        // With no WeChat installed the call fails at once with "0", and malformed JSON fails the
        // same way.
        assertEquals("0", dart.call("payment", "weChatPayment", Collections.singletonMap("orderInfo", WX_ORDER)).getValue());
        assertEquals("0", dart.call("payment", "weChatPayment", Collections.singletonMap("orderInfo", "{appid")).getValue());
        // An empty method name is not implemented.
        assertTrue(dart.call("payment", "", Collections.singletonMap("orderInfo", WX_ORDER)).isNotImplemented());
    }

    @Test
    public void payRespFromWeChatReachesTheCurrentWeChatPayment() {
        List<Integer> statuses = new ArrayList<>();
        // pay itself reports 0 at once, as with no WeChat above, yet the payment stays current, so
        // later responses still reach it: errCode 0 maps to 1 and -2 to 0.
        PaymentProxy.getInstance().getPayment("weChatPayment").pay(activity, WX_ORDER, (status, msg) -> statuses.add(status));
        deliverPayResp(0);
        deliverPayResp(-2);
        assertEquals(Arrays.asList(0, 1, 0), statuses);
    }

    /** Starts WXPayEntryActivity with the intent WeChat sends back: the PayResp bundle, signed. */
    private void deliverPayResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "p1";
        Bundle extras = new Bundle();
        // The response is written into the same bundle as the message fields, so one set of extras
        // carries both.
        resp.toBundle(extras);
        // content, pkg and the SDK version are used twice, as extras and as checksum arguments, so
        // both uses must stay the same.
        String content = "weixin://pay", pkg = "com.tencent.mm";
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 638067200);
        extras.putString("_mmessage_appPackage", pkg);
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 638067200, pkg));
        Intent intent = new Intent(activity, WXPayEntryActivity.class).putExtras(extras);
        // The entry activity finishes itself during setup after handing the response on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }
}
