// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. This class is
// the in-process stand-in of that server: users, groups (owner, members) and each group's messages.
// A group message reaches the listeners of the signed-in client when its user is a member other
// than the sender. post() lets the example or a test speak into a group as another member (such as
// the game's server); texts(), members() and reset() let them look and start afresh.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInServer {
    /** Group id already taken; already a member (as the SDK answers). */
    public static final int GROUP_ID_TAKEN = 10025, ALREADY_MEMBER = 10013;
    /** The stand-in's own codes. */
    public static final int ERR_INVALID_PARAM = 90001, ERR_NOT_INIT = 90002, ERR_NOT_LOGGED_IN = 90003,
            ERR_NO_GROUP = 90004, ERR_NOT_MEMBER = 90005, ERR_NOT_OWNER = 90006;

    private static final class Group {
        String owner;
        final Set<String> members = new LinkedHashSet<>();
        final List<TIMMessage> messages = new ArrayList<>();
    }

    private static final Map<String, Group> groups = new HashMap<>();
    private static final Set<String> users = new HashSet<>();

    private StandInServer() {
    }

    static String describe(int code) {
        switch (code) {
            case GROUP_ID_TAKEN: return "group id already in use";
            case ALREADY_MEMBER: return "already a group member";
            case ERR_INVALID_PARAM: return "invalid parameter";
            case ERR_NOT_INIT: return "sdk not initialised";
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NO_GROUP: return "group does not exist";
            case ERR_NOT_MEMBER: return "not a group member";
            case ERR_NOT_OWNER: return "only the group owner may do this";
            default: return "ok";
        }
    }

    static synchronized void signIn(String user) {
        users.add(user);
    }

    static synchronized int createGroup(String user, String id) {
        if (user == null) return ERR_NOT_LOGGED_IN;
        if (id == null || id.isEmpty()) return ERR_INVALID_PARAM;
        if (groups.containsKey(id)) return GROUP_ID_TAKEN;
        Group g = new Group();
        g.owner = user;
        g.members.add(user);
        groups.put(id, g);
        return 0;
    }

    static synchronized int join(String user, String id) {
        if (user == null) return ERR_NOT_LOGGED_IN;
        Group g = groups.get(id);
        if (g == null) return ERR_NO_GROUP;
        return g.members.add(user) ? 0 : ALREADY_MEMBER;
    }

    static synchronized int quit(String user, String id) {
        if (user == null) return ERR_NOT_LOGGED_IN;
        Group g = groups.get(id);
        if (g == null) return ERR_NO_GROUP;
        return g.members.remove(user) ? 0 : ERR_NOT_MEMBER;
    }

    static synchronized int delete(String user, String id) {
        int code = ownerCheck(user, id);
        if (code == 0) groups.remove(id);
        return code;
    }

    /** Result per user: 1 removed, 0 not a member, 2 a user the server doesn't know. */
    static synchronized int removeMembers(String user, String id, List<String> who, List<TIMGroupMemberResult> out) {
        int code = ownerCheck(user, id);
        if (code != 0) return code;
        for (String u : who) {
            out.add(new TIMGroupMemberResult(groups.get(id).members.remove(u) ? 1 : users.contains(u) ? 0 : 2, u));
        }
        return 0;
    }

    private static int ownerCheck(String user, String id) {
        if (user == null) return ERR_NOT_LOGGED_IN;
        Group g = groups.get(id);
        if (g == null) return ERR_NO_GROUP;
        return user.equals(g.owner) ? 0 : ERR_NOT_OWNER;
    }

    /** Keeps the message in the group and hands it to the signed-in client if that user is another member. */
    static synchronized int send(String user, String id, TIMMessage msg) {
        if (user == null) return ERR_NOT_LOGGED_IN;
        Group g = groups.get(id);
        if (g == null) return ERR_NO_GROUP;
        if (!g.members.contains(user)) return ERR_NOT_MEMBER;
        msg.sender = user;
        g.messages.add(msg);
        TIMManager client = TIMManager.getInstance();
        String me = client.getLoginUser();
        if (me != null && !me.equals(user) && g.members.contains(me)) client.deliver(msg);
        return 0;
    }

    /** Posts text (as one custom element) into the group as sender, who joins first if needed. */
    public static synchronized int post(String groupId, String sender, String text) {
        users.add(sender);
        int code = join(sender, groupId);
        if (code != 0 && code != ALREADY_MEMBER) return code;
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setExt(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        msg.addElement(elem);
        return send(sender, groupId, msg);
    }

    /** The texts of a group's custom elements, oldest first (empty for no such group). */
    public static synchronized List<String> texts(String groupId) {
        List<String> out = new ArrayList<>();
        Group g = groups.get(groupId);
        if (g == null) return out;
        for (TIMMessage m : g.messages) {
            for (int i = 0; i < m.getElementCount(); i++) {
                if (m.getElement(i) instanceof TIMCustomElem) {
                    out.add(new String(((TIMCustomElem) m.getElement(i)).getExt(), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    /** A group's members (empty for no such group). */
    public static synchronized List<String> members(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
    }

    /** Forgets every user, group and message and resets the client (not initialised, logged out, no listeners). */
    public static synchronized void reset() {
        groups.clear();
        users.clear();
        TIMManager.getInstance().reset();
    }
}
