/*
 * Tests the live streaming plugin over its channel: starting and restarting an RTMP push,
 * background-music mixing and wired-headset reporting. call sends a method and drains the main
 * looper before reading the reply; sent collects every call the plugin made back to Dart on that
 * channel. Streaming states are checked two ways, as streamingStateChanged events sent to Dart and
 * as lines logged under the PiliLivePublishImpl tag, read through ShadowLog. The mixer is reached
 * by reflection through the plugin's mILivePublish field.
 */
package com.example.live_sdk_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.alrovo.MainActivity;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLog;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkPluginTest {
    private static final String CH = "co.alrovo/live_sdk_plugin";
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Object call(String method, Object args) {
        DartExecutor.Reply reply = dart.call(CH, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(method, reply.isDone());
        return reply.getValue();
    }

    private List<Object> sent(String method) {
        List<Object> out = new ArrayList<>();
        for (DartExecutor.Invocation i : dart.getInvocations()) {
            if (i.channel.equals(CH) && i.method.equals(method)) out.add(i.arguments);
        }
        return out;
    }

    /**
     * Reads a field declared on the object's own class; inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void streamsAndMixesAudio() throws Exception {
        // initWithConfiguration must come first; the second test shows that without it start still
        // answers 0 but sends no state.
        call("initWithConfiguration", null);
        assertEquals(0, call("startStreamingWithPushURL", "rtmp://127.0.0.1/live/x"));
        List<Object> states = sent("streamingStateChanged");
        // success must appear, and running must follow it somewhere later, whatever else comes
        // between.
        int success = states.indexOf("success");
        assertTrue(states.toString(), success >= 0 && states.subList(success, states.size()).contains("running"));

        // An empty temp file is enough, since only the path and play state the mixer reports are
        // checked.
        File bgm = File.createTempFile("bgm", ".mp3");
        call("audioPlayerWithFilePath", bgm.getPath());
        Object plugin = activity.getFlutterEngine().getPlugins().get(LiveSdkPlugin.class);
        // Two reflective hops: the plugin's publisher, then its mixer.
        AudioMixer mixer = (AudioMixer) field(field(plugin, "mILivePublish"), "mAudioMixer");
        assertEquals(bgm.getPath(), mixer.getFile());
        assertTrue(mixer.isPlaying());
        call("audioMixerPause", null);
        assertFalse(mixer.isPlaying());
        call("audioMixerPlay", null);
        assertTrue(mixer.isPlaying());
        // The single volume value goes to both channels, e.g. 0.5 gives left and right 0.5.
        call("setVolume", 0.5);
        assertEquals(0.5f, mixer.getLeftVolume(), 0f);
        assertEquals(0.5f, mixer.getRightVolume(), 0f);
        call("closeCurrentAudio", null);
        assertFalse(mixer.isPlaying());
        // Playback start and stop are only checked to answer.
        call("startPlayback", null);
        call("stopPlayback", null);

        // A second start shuts the first stream down, then streams anew.
        assertEquals(0, call("startStreamingWithPushURL", "rtmp://127.0.0.1/live/y"));
        // The log is cumulative, so after the restart it holds one SHUTDOWN and two STREAMING
        // lines, one per start.
        assertEquals(1, Collections.frequency(streamingLog(), " streamingState : SHUTDOWN "));
        assertEquals(2, Collections.frequency(streamingLog(), " streamingState : STREAMING "));

        call("stop", null);
        // stop shuts the stream down, adding a SHUTDOWN line.
        assertTrue(streamingLog().contains(" streamingState : SHUTDOWN "));
    }

    @Test
    public void emptyUrlIsInvalidAndNothingStreamsBeforeInit() {
        // Before init the call still answers 0 but no state is sent.
        assertEquals(0, call("startStreamingWithPushURL", "rtmp://127.0.0.1/live/x"));
        assertEquals(Collections.emptyList(), sent("streamingStateChanged"));
        call("initWithConfiguration", null);
        // An empty URL reports urlInvalid and never reaches success or a STREAMING log line.
        call("startStreamingWithPushURL", "");
        List<Object> states = sent("streamingStateChanged");
        assertTrue(states.contains("urlInvalid"));
        assertFalse(states.contains("success"));
        assertFalse(streamingLog().contains(" streamingState : STREAMING "));
    }

    private List<String> streamingLog() {
        List<String> out = new ArrayList<>();
        // Log messages carry leading and trailing spaces, so the comparisons above match whole
        // messages including them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PiliLivePublishImpl")) out.add(item.msg);
        return out;
    }

    @Test
    public void headsetStateReachesDart() {
        // The answer follows the AudioManager's output devices: adding a wired headset device
        // turns it to true.
        assertEquals(false, call("isWiredHeadsetOn", null));
        AudioManager audio = activity.getApplicationContext().getSystemService(AudioManager.class);
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        assertEquals(true, call("isWiredHeadsetOn", null));

        // Headset plug broadcasts are forwarded as headsetStateChanged, state 1 as true and 0 as
        // false, each once the looper delivers it.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), sent("headsetStateChanged"));
    }
}
