// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. One user's
// result of TIMGroupManager.deleteGroupMember: 1 removed, 0 not a member, 2 unknown user.
package com.tencent.imsdk.ext.group;

public class TIMGroupMemberResult {
    private final long result;
    private final String user;

    public TIMGroupMemberResult(long result, String user) {
        this.result = result;
        this.user = user;
    }

    public long getResult() {
        return result;
    }

    public String getUser() {
        return user;
    }
}
