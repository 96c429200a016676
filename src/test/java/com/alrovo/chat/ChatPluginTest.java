/*
 * Drives the plugin's "chat" channel through a real engine against StandInServer, covering SDK
 * init, login, group lifecycle, sending and receiving. setUp resets the server's shared state
 * before building a fresh activity, so each test starts with no users, groups or messages. The
 * call helper drains the main looper before reading a reply, because the plugin answers
 * asynchronously. fromOthers scans every invocation the current engine sent back to Dart, so its
 * list grows through the test until a new engine is started.
 */
package com.alrovo.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrovo.MainActivity;
import com.tencent.imsdk.StandInServer;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatPluginTest {
    private DartExecutor dart;

    @Before
    public void setUp() {
        StandInServer.reset();
        dart = start();
    }

    private static DartExecutor start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private Object call(String method, Object args) {
        DartExecutor.Reply reply = dart.call("chat", method, args);
        // Replies can be posted to the main looper, so it is drained first; the assertion carries
        // the method name to show which call never answered.
        shadowOf(getMainLooper()).idle();
        assertTrue(method, reply.isDone());
        return reply.getValue();
    }

    private Object login(String user) {
        Map<String, Object> args = new HashMap<>();
        args.put("identifier", user);
        // Each user gets a distinct signature built from the name, e.g. "bob" gives "sig-bob".
        args.put("user_sig", "sig-" + user);
        return call("login", args);
    }

    private Map<String, Object> room(String key, String value) {
        Map<String, Object> args = new HashMap<>();
        // Every group helper targets the same room id, so create, join and delete all act on
        // "room1".
        args.put("roomId", "room1");
        args.put(key, value);
        return args;
    }

    private List<Object> fromOthers() {
        List<Object> texts = new ArrayList<>();
        for (DartExecutor.Invocation i : dart.getInvocations()) {
            if (i.channel.equals("chat") && i.method.equals("onNewMessage")) texts.add(i.arguments);
        }
        return texts;
    }

    @Test
    public void chatSessionThroughTheEngine() {
        // Logging in before initSDK fails with the server's not-initialised code; an appId of 0 is
        // then rejected with -1 and a real one accepted.
        assertEquals(StandInServer.ERR_NOT_INIT, login("anna"));
        assertEquals(-1, call("initSDK", 0));
        assertEquals(0, call("initSDK", 1400000001));
        assertEquals(0, call("setUserConfig", null));
        // loginStatus answers 3 while logged out and 1 once logged in.
        assertEquals(3, call("loginStatus", null));
        assertEquals(0, login("anna"));
        assertEquals(1, call("loginStatus", null));
        assertEquals(0, call("createGroup", room("roomType", "AVChatRoom")));
        // The creator joining its own AVChatRoom gets 10013, not 0.
        assertEquals(10013, call("joinGroup", room("message", "hi")));
        // sendMsg fails with -1 until initMsg has bound a room.
        assertEquals(-1, call("sendMsg", "before initMsg"));
        assertEquals(0, call("initMsg", "room1"));
        assertEquals(0, call("sendMsg", "hello"));
        assertEquals(List.of("hello"), StandInServer.texts("room1"));
        // A message posted by the "game" member reaches Dart as onNewMessage with the raw text as
        // its argument.
        assertEquals(0, StandInServer.post("room1", "game", "{\"gift\":1}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("{\"gift\":1}"), fromOthers());

        // A new engine, same IM session: the group is taken (10025), its messages still come.
        dart = start();
        assertEquals(10025, call("createGroup", room("roomType", "AVChatRoom")));
        StandInServer.post("room1", "game", "again");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("again"), fromOthers());

        assertEquals(0, call("quitGroup", "room1"));
        // A second quit reports that the user is no longer a member.
        assertEquals(StandInServer.ERR_NOT_MEMBER, call("quitGroup", "room1"));
        assertEquals(0, call("logout", null));
        assertEquals(3, call("loginStatus", null));
        assertEquals(0, login("bob"));
        assertEquals(0, call("joinGroup", room("message", "hi")));
        // bob joined but did not create the room, so only anna, its creator, may delete it; after
        // deletion a join reports no group.
        assertEquals(StandInServer.ERR_NOT_OWNER, call("deleteGroup", "room1"));
        call("logout", null);
        login("anna");
        assertEquals(0, call("deleteGroup", "room1"));
        assertEquals(StandInServer.ERR_NO_GROUP, call("joinGroup", room("message", "hi")));
    }
}
