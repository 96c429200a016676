/*
 * Drives the audioplayers plugin over its method channel inside a Robolectric-launched
 * MainActivity and checks the media notification it posts as ID 1. A local HTTP server supplies
 * the cover image. ShadowMediaPlayer is told the media's duration or failure in advance. Button
 * clicks on the inflated notification view go out as broadcasts to ControlBroadcastReceiver. The
 * test checks both the player state and the last invocation the plugin sent back to Dart. The main
 * looper must be idled after each step, because playback, image loading and broadcasts all post
 * work there.
 */
package xyz.lanreria.audioplayers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovo.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import xyz.lanreria.audioplayers.notification.ControlBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class AudioplayersPluginTest {
    private static final String CHANNEL = "xyz.lanreria/audioplayers";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * The field initialisers run for each test instance JUnit creates, so every test gets its own
     * freshly launched activity and engine.
     */
    private final FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    private final DartExecutor dart = engine.getDartExecutor();

    /**
     * Map.of rejects nulls, so callers pass empty strings rather than null.
     */
    private static Map<String, String> args(String url, String title, String name) {
        return Map.of("imageUrl", url, "albumTitle", title, "albumName", name);
    }

    /**
     * Reads notification 1, requires the ongoing flag so it cannot be swiped away, and inflates
     * its remote views into a real View. A missing notification fails here with a null pointer.
     */
    private View shown() {
        Notification shown = shadowOf(manager).getNotification(1);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return shown.contentView.apply(app, null);
    }

    /**
     * Returns the drawable resource the image was created from. This is how the placeholder and
     * play/pause icons are identified.
     */
    private static int image(View view, int id) {
        return shadowOf(view.<ImageView>findViewById(id).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the view in a fresh inflation of the notification, then idles the looper so the
     * broadcast and the resulting channel call run. Returns the newest invocation sent to Dart.
     */
    private DartExecutor.Invocation click(int id) {
        shown().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        List<DartExecutor.Invocation> sent = dart.getInvocations();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void notificationFollowsPlayerAndButtonsReachIt() throws Exception {
        // Port 0 lets the system choose a free port. The server answers /cover.png with the play
        // icon's bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_play.png"));
        server.createContext("/cover.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Registers a 60 000 ms track with a 0 ms preparation delay, so the shadow player can
            // prepare this URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/1.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            assertEquals(1, dart.call(CHANNEL, "play", Map.of("playerId", "p1", "url", base + "/1.mp3")).getValue());
            shadowOf(getMainLooper()).idle();
            IPlayerProxy player = (IPlayerProxy) engine.getPlugins().get(AudioplayersPlugin.class);
            assertTrue(player.isActuallyPlaying());

            dart.call(CHANNEL, "setNotification", args(base + "/cover.png", "Album", "Ep 1"));
            // Before the download finishes, the cover shows the launcher icon as a placeholder.
            // The button shows pause because the player is playing.
            View view = shown();
            assertEquals("Album", view.<TextView>findViewById(R.id.drama_title_tv).getText().toString());
            assertEquals("Ep 1", view.<TextView>findViewById(R.id.drama_name_tv).getText().toString());
            assertEquals(R.mipmap.ic_launcher, image(view, R.id.cover_iv));
            assertEquals(R.mipmap.ic_pause, image(view, R.id.play_iv));
            // The cover downloads on PlayerControl's executor, which posts to the main looper.
            for (int i = 0; i < 1000 && shadowOf(getMainLooper()).isIdle(); i++) {
                // Waits up to 1000 × 10 ms, about 10 s, until the download posts its result to the
                // main looper.
                Thread.sleep(10);
            }
            shadowOf(getMainLooper()).idle();
            assertNotEquals(R.mipmap.ic_launcher, image(shown(), R.id.cover_iv));

            // The click must send ACTION_PLAY_PAUSE as the first broadcast. It pauses the player,
            // reports value false to Dart and swaps the icon to play.
            DartExecutor.Invocation paused = click(R.id.play_iv);
            assertEquals(ControlBroadcastReceiver.ACTION_PLAY_PAUSE, shadowOf(app).getBroadcastIntents().get(0).getAction());
            assertEquals("audio.onNotificationPlayerStateChanged", paused.method);
            assertEquals(Map.of("playerId", "p1", "value", false), paused.arguments);
            assertFalse(player.isActuallyPlaying());
            assertEquals(R.mipmap.ic_play, image(shown(), R.id.play_iv));

            app.sendBroadcast(new Intent(ControlBroadcastReceiver.ACTION_PLAY_START));
            shadowOf(getMainLooper()).idle();
            // Invocation 1 follows the pause report at index 0, so this is the resume report.
            assertEquals(Map.of("playerId", "p1", "value", true), dart.getInvocations().get(1).arguments);
            assertTrue(player.isActuallyPlaying());
            assertEquals(R.mipmap.ic_pause, image(shown(), R.id.play_iv));

            // The previous and next buttons carry only the playerId to Dart; they leave playback
            // unchanged.
            assertEquals("audio.onGotPreviousTrackCommand", click(R.id.pre_iv).method);
            DartExecutor.Invocation next = click(R.id.next_iv);
            assertEquals("audio.onGotNextTrackCommand", next.method);
            assertEquals(Map.of("playerId", "p1"), next.arguments);

            click(R.id.root_ll);
            // Clicking the notification body opens MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            assertEquals(1, dart.call(CHANNEL, "stop", null).getValue());
            // Stopping the player also removes the notification.
            assertEquals(0, shadowOf(manager).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyNotificationAndFailures() {
        // Empty image, title and name still answer 1 but post no notification.
        assertEquals(1, dart.call(CHANNEL, "setNotification", args("", "", "")).getValue());
        assertEquals(0, shadowOf(manager).size());

        String url = "http://127.0.0.1:1/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        // The preset IOException makes play fail with error code "play", not with a result.
        assertEquals("play", dart.call(CHANNEL, "play", Map.of("playerId", "p1", "url", url)).getErrorCode());
        assertTrue(dart.call(CHANNEL, "seek", null).isNotImplemented());

        // A button broadcast with no player proxy set still reaches Dart.
        Object plugin = engine.getPlugins().get(AudioplayersPlugin.class);
        // The private receiver field is read by reflection. Its player proxy is then cleared while
        // the channel proxy is kept.
        ControlBroadcastReceiver receiver = ReflectionHelpers.getField(plugin, "receiver");
        receiver.setPlugin(null, (IMethodChannelProxy) plugin);
        app.sendBroadcast(new Intent(ControlBroadcastReceiver.ACTION_PLAY_NEXT));
        shadowOf(getMainLooper()).idle();
        List<DartExecutor.Invocation> sent = dart.getInvocations();
        assertEquals("audio.onGotNextTrackCommand", sent.get(sent.size() - 1).method);
    }
}
