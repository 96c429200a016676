/*
 * Checks how the udesk_plugin channel handles showUdeskView and the other calls it knows, using a
 * real MainActivity launched under Robolectric. Each call goes through the activity's Dart
 * executor. The test then reads the chat config last entered on the shared UdeskSDKManager
 * singleton to see what the handler built.
 */
package com.example.udesk_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.alrovo.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UdeskPluginTest {
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        // setup() takes the activity through its whole launch, so its Flutter engine and Dart
        // executor exist before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Turns alternating key/value arguments into a map. For example, map("a", "1", "b", "2") gives
     * {a=1, b=2}. An odd count fails on kv[i + 1].
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void showUdeskViewEntersTheChatOnlyWithAnOrganization() {
        UdeskSDKManager udesk = UdeskSDKManager.getInstance();
        Map<String, Object> args = new HashMap<>();
        args.put("customer", map("sdkToken", "u42", "nickName", "Ann"));
        args.put("style", map("customerImageUrl", "http://127.0.0.1/ann.png"));
        UdeskConfig before = udesk.getChatConfig();
        // Without an organization the call still answers "1", but the config stays the same
        // object, so no chat was entered.
        assertEquals("1", dart.call("udesk_plugin", "showUdeskView", args).getValue());
        assertSame(before, udesk.getChatConfig());

        args.put("organization", map("domain", "demo.udesk.cn", "appKey", "k", "appId", "a"));
        args.put("customerFields", Collections.singletonList(map("fieldValue", "30")));
        assertEquals("1", dart.call("udesk_plugin", "showUdeskView", args).getValue());
        UdeskConfig chat = udesk.getChatConfig();
        assertEquals("u42", udesk.getChatSdkToken());
        assertEquals(map("sdk_token", "u42", "nick_name", "Ann"), chat.defaultUserInfo);
        // Both custom fields are filled here: the first from sdkToken and the second from the
        // fieldValue of the first customerFields entry.
        assertEquals(map("TextField_84452", "u42", "TextField_84462", "30"), chat.definedUserTextField);
        assertEquals("http://127.0.0.1/ann.png", chat.customerUrl);
        // The title bar background resource must resolve to white in the activity's theme.
        assertEquals(Color.WHITE, activity.getColor(chat.udeskTitlebarBgResId));

        args.remove("customerFields");
        dart.call("udesk_plugin", "showUdeskView", args);
        // With no customerFields the second field falls back to "1.0.1".
        assertEquals("1.0.1", udesk.getChatConfig().definedUserTextField.get("TextField_84462"));
    }

    @Test
    public void otherMethodsAnswerOneAndUnknownIsNotImplemented() {
        for (String method : new String[] {"startUdeskPush", "endUdeskPush", "setupCustomerOnline",
                "setupCustomerOffline", "logoutUdesk", "registerDeviceToken"}) {
            // Each of these methods is sent with null arguments and must answer "1". The method
            // name serves as the assertion message.
            assertEquals(method, "1", dart.call("udesk_plugin", method, null).getValue());
        }
        // A name the handler does not know gets the not-implemented reply, not an error.
        assertTrue(dart.call("udesk_plugin", "openUdesk", null).isNotImplemented());
    }
}
