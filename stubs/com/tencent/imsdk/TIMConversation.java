// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. A
// conversation with a group; sending goes to StandInServer as the signed-in user.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        int code = msg == null || msg.getElementCount() == 0 ? StandInServer.ERR_INVALID_PARAM
                : StandInServer.send(TIMManager.getInstance().getLoginUser(), peer, msg);
        TIMManager.answer(callBack, code, msg);
    }
}
