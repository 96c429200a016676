/*
 * Boots MainActivity under Robolectric and checks what the app wires into its Flutter engine: the
 * application class, the registered plugins, the "activity/controller" channel and the
 * "live_player" channel. Each test builds its own activity and sends method calls through the
 * engine's DartExecutor, reading the replies directly.
 */
package com.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.alrovo.app.FJApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsWithEveryPluginAndMovesTaskToBack() {
        // The runner has to create the app's own Application subclass before any activity is
        // built, or the plugin setup below would run under a different application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FJApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        Class<?>[] plugins = {com.alrovo.chat.ChatPlugin.class, com.alrovo.fj_download.FjDownloadPlugin.class,
                com.alrovo.fluttergift.FluttergiftPlugin.class, com.alrovo.payment.PaymentPlugin.class,
                com.example.live_player.LivePlayerPlugin.class, com.example.live_sdk_plugin.LiveSdkPlugin.class,
                com.example.udesk_plugin.UdeskPlugin.class, xyz.lanreria.audioplayers.AudioplayersPlugin.class};
        for (Class<?> plugin : plugins) {
            // The class name is the failure message, so a missing registration names the plugin;
            // asSubclass throws at once if a listed class is not a FlutterPlugin.
            assertTrue(plugin.getName(), engine.getPlugins().has(plugin.asSubclass(FlutterPlugin.class)));
        }

        DartExecutor dart = engine.getDartExecutor();
        // finish answers false and leaves the task in front, which the next line confirms before
        // moveTaskToBack is tried.
        assertEquals(false, dart.call("activity/controller", "finish", null).getValue());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals(true, dart.call("activity/controller", "moveTaskToBack", null).getValue());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void livePlayerAnswersPlatformVersionOnly() {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor();
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("live_player", "getPlatformVersion", null).getValue());
        // Any other method on live_player gets the not-implemented reply rather than an error.
        assertTrue(dart.call("live_player", "getBatteryLevel", null).isNotImplemented());
    }
}
