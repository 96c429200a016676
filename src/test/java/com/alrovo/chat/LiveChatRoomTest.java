/*
 * Exercises the live chat room built by LiveChatClientImpl over TencentIMManager and TIMManager,
 * with StandInServer holding groups, members and messages. room() builds a client whose message
 * and connection callbacks append lines to the shared events list; take() drains the main looper,
 * then returns and clears that list, so each assertion sees only the events since the previous
 * take. The host test covers creating a group, request ids on sent messages and routing of
 * incoming messages by room and recipient; the audience test covers join failures before init and
 * before the group exists.
 */
package com.alrovo.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alrovo.chat.live.LiveChatBuilder;
import com.alrovo.chat.live.LiveChatClientImpl;
import com.alrovo.chat.live.TencentIMManager;
import com.alrovo.chat.live.interfaces.ILiveChat;
import com.alrovo.chat.live.interfaces.ITencentLiveChat;
import com.alrovo.chat.live.interfaces.OnConnectStatesListener;
import com.alrovo.chat.live.interfaces.OnMessageListener;
import com.alrovo.chat.live.interfaces.OnMessageRequestListener;
import com.tencent.imsdk.StandInServer;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveChatRoomTest {
    /**
     * Shared by every client built in a test; each line starts with the user id so host and
     * audience events can be told apart.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    private ILiveChat room(String user, boolean audience) {
        return LiveChatClientImpl.Companion.createChatRoom(new LiveChatBuilder.Builder().groupId("room")
                .userId(user).userSigId("sig").isAudience(audience)
                .onMessageListener(new OnMessageListener() {
                    public void onSuccess(String code, String result) { events.add(user + " msg " + code + " " + result); }
                    public void onFailed() { }
                })
                .onConnectStatesListener(new OnConnectStatesListener() {
                    public void onConnectSuccess() { events.add(user + " connected"); }
                    public void onError(String exDes) { events.add(user + " " + exDes); }
                    public void onClose() { }
                }).build());
    }

    private void post(String json) {
        // Posts as the "game" member and drains the looper so the callback lands in events before
        // the next post.
        StandInServer.post("room", "game", json);
        shadowOf(getMainLooper()).idle();
    }

    private List<String> take() {
        shadowOf(getMainLooper()).idle();
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    @Test
    public void hostRoomSendsAndRoutesMessages() throws Exception {
        // init must come before createChatGroup; the audience test shows what a client reports
        // without it.
        TencentIMManager.Companion.init(RuntimeEnvironment.getApplication(), 1400000001);
        ILiveChat host = room("host", false);
        host.createChatGroup();
        assertEquals(List.of("host connected"), take());

        host.sendMsg("gift", "{\"n\":1}", new OnMessageRequestListener() {
            public void onSuccess(String code, String payload) { events.add("reply " + code + " " + payload); }
            public void onError(Throwable error) { events.add("reply " + error.getMessage()); }
        });
        // The sent message is JSON with a code and a body string that itself holds JSON; the
        // client adds reqId to the caller's fields, and the first send here carries 1.
        JSONObject sent = new JSONObject(StandInServer.texts("room").get(0));
        assertEquals("gift", sent.getString("code"));
        JSONObject body = new JSONObject(sent.getString("body"));
        assertEquals(1, body.getInt("n"));
        assertEquals(1, body.getInt("reqId"));

        String reply = "{\"roomId\":\"room\",\"code\":\"200\",\"data\":\"ok\",\"reqId\":1}";
        // The same reply is posted twice but appears once in the expected events, so a reply is
        // matched to its request only once, and it goes to the request listener, not the message
        // listener.
        post(reply);
        post(reply);
        // Messages for another roomId or addressed to another user are dropped; toUserId "0" and
        // the host's own id are delivered.
        post("{\"roomId\":\"other\",\"code\":\"c\",\"data\":\"elsewhere\"}");
        post("{\"roomId\":\"room\",\"code\":\"c\",\"data\":\"to bob\",\"toUserId\":\"bob\"}");
        post("{\"roomId\":\"room\",\"code\":\"c\",\"data\":\"to all\",\"toUserId\":\"0\"}");
        post("{\"roomId\":\"room\",\"code\":\"c\",\"data\":\"to host\",\"toUserId\":\"host\"}");
        // For code "req", data is an object whose message and data fields become the code and
        // result passed to the listener.
        post("{\"roomId\":\"room\",\"code\":\"req\",\"data\":{\"message\":\"m\",\"data\":\"inner\"}}");
        assertEquals(List.of("reply 200 ok", "host msg c to all", "host msg c to host", "host msg m inner"), take());

        // Posting as "user_id" makes it a member; after deleteGroupMember only host and game
        // remain, so that member is the one removed.
        StandInServer.post("room", "user_id", "{}");
        ((ITencentLiveChat) host).deleteGroupMember();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("host", "game"), StandInServer.members("room"));

        // Closing the host's room leaves no members at all.
        host.closeChatRoom();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), StandInServer.members("room"));
    }

    @Test
    public void audienceJoinsAndLeaves() {
        ILiveChat audience = room("aud", true);
        audience.joinChatRoom();
        // Before init, joining fails at login and the error text joins the step, code and message
        // with underscores.
        assertEquals(List.of("aud login_90002_sdk not initialised"), take());
        TencentIMManager.Companion.init(RuntimeEnvironment.getApplication(), 1400000001);
        audience.joinChatRoom();
        assertEquals(List.of("aud joinGroup_90004_group does not exist"), take());

        // TIMManager.getInstance() is shared by every client, so the audience's session is logged
        // out before the host logs in, and the host's before the audience joins again.
        TIMManager.getInstance().logout(null);
        room("host", false).createChatGroup();
        // Discards the host's connected event so the next take sees only the audience.
        take();
        TIMManager.getInstance().logout(null);
        audience.joinChatRoom();
        assertEquals(List.of("aud connected"), take());
        assertEquals(List.of("host", "aud"), StandInServer.members("room"));
        // Closing as audience removes only that member; the host stays.
        audience.closeChatRoom();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("host"), StandInServer.members("room"));
    }
}
