// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. Group
// operations of the signed-in user, answered by StandInServer.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    /** The creator owns the group and is its member; answers the group id (the app always sets it). */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        TIMManager.answer(callBack, StandInServer.createGroup(me(), param.groupId), param.groupId);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMManager.answer(callBack, StandInServer.join(me(), groupId));
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        TIMManager.answer(callBack, StandInServer.quit(me(), groupId));
    }

    public void deleteGroup(String groupId, TIMCallBack callBack) {
        TIMManager.answer(callBack, StandInServer.delete(me(), groupId));
    }

    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        List<TIMGroupMemberResult> results = new ArrayList<>();
        TIMManager.answer(callBack, StandInServer.removeMembers(me(), param.groupId, param.users, results), results);
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId;

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> users;
        String reason;

        public DeleteMemberParam(String groupId, List<String> users) {
            this.groupId = groupId;
            this.users = users;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
