/*
 * Tests gift video playback: the fluttergift channel's startGift and stopGift, the GL thread of
 * FilterTexture, and the gl_gift_view platform view with its own per-view channel. setUp writes a
 * tiny MP4 into the files dir and keeps a path to a file that is never written, used to produce
 * error status. Playback status reaches Dart as playGiftStatus calls, which statuses collects per
 * channel after draining the main looper; the list covers the whole engine, so later assertions
 * include earlier entries. startGift and advance reach into the plugin and texture by reflection
 * to wait for the GL thread to start and to end.
 */
package com.alrovo.fluttergift;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.SurfaceTexture;

import com.alrovo.MainActivity;
import com.alrovo.fluttergift.gift.GiftGLSurfaceView;
import com.alrovo.fluttergift.gl_gift.FilterTexture;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private MainActivity activity;
    private DartExecutor dart;
    private File gift;
    /**
     * A path in the files dir that nothing writes to, so playing it fails.
     */
    private String missing;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // A small MP4 whose movie header ("mvhd") declares 2000 / 1000 s.
        gift = new File(activity.getFilesDir(), "gift.mp4");
        Files.write(gift.toPath(), ByteBuffer.allocate(32).putInt(32).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000).array());
        missing = new File(activity.getFilesDir(), "none.mp4").getPath();
    }

    private List<Object> statuses(String channel) {
        shadowOf(getMainLooper()).idle();
        return dart.getInvocations().stream()
                .filter(i -> i.channel.equals(channel) && i.method.equals("playGiftStatus"))
                .map(i -> i.arguments).collect(Collectors.toList());
    }

    /** Dart's startGift; returns the FilterTexture once its GL thread is running. */
    private FilterTexture startGift(String url, DartExecutor.Reply[] reply) throws Exception {
        // The reply comes back through the array, because startGift answers only later, at the
        // first decoded frame.
        reply[0] = dart.call("fluttergift", "startGift", Collections.singletonMap("giftUrl", url));
        // Each startGift call gives the handler a new FilterTexture, so this reads the one just
        // created.
        Object handler = ((Map<?, ?>) getField(dart, "handlers")).get("fluttergift");
        FilterTexture texture = getField(handler, "filterTexture");
        // mGLHandler is set once the GL thread runs, so the test polls for it with no upper bound
        // on the wait.
        while (texture.mGLHandler == null) {
            Thread.sleep(10);
        }
        return texture;
    }

    /** Past the gift's end; its GL thread ends once the gift is released. */
    private static void advance(FilterTexture texture, int seconds) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread gl = texture.mGLHandler.getLooper().getThread();
        // Waits up to five seconds for the GL thread to exit, then fails if it is still alive.
        gl.join(5000);
        assertFalse(gl.isAlive());
    }

    @Test
    public void startGiftAnswersTextureIdAtFirstFrameAndReportsStatus() throws Exception {
        DartExecutor.Reply[] reply = new DartExecutor.Reply[1];
        FilterTexture texture = startGift(gift.getPath(), reply);
        // Draining the GL looper runs the setup that reports buffering; the reply stays pending
        // until a frame arrives.
        shadowOf(texture.mGLHandler.getLooper()).idle();
        assertEquals(asList("buffering"), statuses("fluttergift"));
        assertFalse(reply[0].isDone());

        // The decoder's first frame: SurfaceTexture's native side posts the frame event.
        SurfaceTexture decoded = getField(texture, "mSurfaceTexture");
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(decoded)));
        shadowOf(texture.mGLHandler.getLooper()).idle();
        shadowOf(getMainLooper()).idle();
        // The reply is the Flutter texture id of the plugin's SurfaceTexture entry.
        assertEquals(FluttergiftPlugin.Companion.getSurfaceTextureEntry().id(), reply[0].getValue());

        // The gift lasts 2000 / 1000 = 2 s, so advancing 3 s passes its end and completion is
        // reported.
        advance(texture, 3);
        assertEquals(asList("buffering", "completion"), statuses("fluttergift"));
        // stopGift answers the string "1".
        assertEquals("1", dart.call("fluttergift", "stopGift", null).getValue());

        // Replaced while playing, then stopped while playing: no completion follows.
        FilterTexture replaced = startGift(gift.getPath(), reply);
        texture = startGift(gift.getPath(), reply);
        advance(replaced, 0);
        assertEquals("1", dart.call("fluttergift", "stopGift", null).getValue());
        advance(texture, 3);
        // Each start reports buffering, but neither the replaced gift nor the stopped one reports
        // completion.
        assertEquals(asList("buffering", "completion", "buffering", "buffering"), statuses("fluttergift"));

        // A missing file ends the GL thread and reports error both as status and as the reply's
        // error code; subList(4, 6) skips the four earlier statuses.
        advance(startGift(missing, reply), 0);
        assertEquals(asList("buffering", "error"), statuses("fluttergift").subList(4, 6));
        assertEquals("error", reply[0].getErrorCode());
    }

    @Test
    public void releaseRunsOnTheGlThreadAndEndsIt() throws Exception {
        new FilterTexture().release(); // never started: nothing to release
        Thread[] releasedOn = new Thread[1];
        // The subclass records the thread glRelease runs on, to show release() hands the work to
        // the GL thread, which then exits.
        FilterTexture texture = new FilterTexture() {
            @Override
            public void glRelease() {
                releasedOn[0] = Thread.currentThread();
                super.glRelease();
            }
        };
        texture.setUrl(gift.getPath());
        // The texture is built directly rather than by startGift, so its url and output texture
        // are set by hand before startThread.
        texture.externalTexture = FluttergiftPlugin.Companion.getSurfaceTextureEntry().surfaceTexture();
        texture.startThread();
        while (texture.mGLHandler == null) {
            Thread.sleep(1);
        }
        Thread gl = texture.mGLHandler.getLooper().getThread();
        texture.release();
        // The checks follow release with no wait, so release returns only after glRelease has run
        // and the thread has ended.
        assertEquals(gl, releasedOn[0]);
        assertFalse(gl.isAlive());
    }

    @Test
    public void platformViewPlaysItsUrlAndStopsOnStopGiftAndDispose() {
        // View id 7 gives the view's own channel name, and the creation argument is the URL it
        // starts playing at once.
        PlatformView view = activity.getFlutterEngine().getPlatformViewRegistry()
                .createView(activity, "platform_views/gl_gift_view", 7, gift.getPath());
        assertTrue(view.getView() instanceof GiftGLSurfaceView);
        String channel = "platform_views/gift_view_7";
        // Three seconds lets the first gift finish, giving buffering then completion.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The missing file gives buffering and error; the next play followed by stopGift gives
        // buffering without completion.
        dart.call(channel, "playGift", Collections.singletonMap("giftUrl", missing));
        shadowOf(getMainLooper()).idle();
        dart.call(channel, "playGift", Collections.singletonMap("giftUrl", gift.getPath()));
        shadowOf(getMainLooper()).idle();
        dart.call(channel, "stopGift", null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        dart.call(channel, "playGift", Collections.singletonMap("giftUrl", gift.getPath()));
        shadowOf(getMainLooper()).idle();
        // Disposing while a gift plays also stops it, so the last buffering has no completion
        // after it.
        view.dispose();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(asList("buffering", "completion", "buffering", "error", "buffering", "buffering"),
                statuses(channel));
    }
}
