package com.alrovo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The README's example: Android starts FJApplication and MainActivity (every plugin attaches), then
 * this plays Dart with one call on each plugin's channel and prints the replies and what native code
 * sends back to Dart. Run: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws InterruptedException {
        // setup() runs create, start and resume, so every plugin is attached before the first
        // call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // This prints every call native code makes back to Dart.
        dart.setDartListener(invocation -> System.out.println("  " + invocation));
        call(dart, "live_player", "getPlatformVersion", null);
        // An Integer argument.
        call(dart, "chat", "initSDK", 1400000001);
        call(dart, "fj_download", "gotoFeedback", null);
        call(dart, "fluttergift", "stopGift", null);
        // A one-entry map, read by key on the native side.
        call(dart, "payment", "aliPayment", Collections.singletonMap("orderInfo", "app_id=1&biz_content={}"));
        call(dart, "co.alrovo/live_sdk_plugin", "isWiredHeadsetOn", null);
        call(dart, "udesk_plugin", "startUdeskPush", null);
        call(dart, "xyz.lanreria/audioplayers", "stop", null);
        call(dart, "activity/controller", "moveTaskToBack", null);
    }

    private static void call(DartExecutor dart, String channel, String method, Object arguments)
            throws InterruptedException {
        DartExecutor.Reply reply = dart.call(channel, method, arguments);
        // This waits up to 40 rounds of 25 ms (about 1 s) per call. Each round runs the main
        // looper's queued tasks, and the sleep gives replies from other threads time to arrive.
        for (int i = 0; i < 40 && !reply.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // This prints even when the reply never came, showing the reply in whatever state it is
        // in.
        System.out.println("Dart -> " + channel + ": " + method + "(" + arguments + ") answered " + reply);
    }
}
