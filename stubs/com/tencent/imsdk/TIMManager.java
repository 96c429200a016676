// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. The client side:
// init, login / logout, message listeners and conversations over StandInServer. Every callback
// arrives on the main thread.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArraySet<TIMMessageListener> listeners = new CopyOnWriteArraySet<>();
    private TIMSdkConfig config;
    private TIMUserConfig userConfig;
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        // A fixed string in this stub, where the real SDK reports its own version.
        return "stand-in 1.0";
    }

    /** Refuses an appId that isn't positive. */
    public boolean init(Context context, TIMSdkConfig sdkConfig) {
        boolean ok = context != null && sdkConfig != null && sdkConfig.appId > 0;
        if (ok) config = sdkConfig;
        log(ok ? 4 : 6, "init appId " + (sdkConfig == null ? null : sdkConfig.appId) + (ok ? " ok" : " refused"));
        return ok;
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        // Only stored in this stub; nothing here reads it, so its settings have no effect.
        this.userConfig = userConfig;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // The userSig is only checked for being non-empty here, whereas the real SDK has its
        // server verify the signature.
        int code = config == null ? StandInServer.ERR_NOT_INIT
                : TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig) ? StandInServer.ERR_INVALID_PARAM : 0;
        if (code == 0) {
            StandInServer.signIn(identifier);
            loginUser = identifier;
        }
        answer(callBack, code);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void logout(TIMCallBack callBack) {
        int code = loginUser == null ? StandInServer.ERR_NOT_LOGGED_IN : 0;
        loginUser = null;
        answer(callBack, code);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void deliver(TIMMessage msg) {
        MAIN.post(() -> {
            for (TIMMessageListener l : listeners) l.onNewMessages(Collections.singletonList(msg));
        });
    }

    void reset() {
        listeners.clear();
        config = null;
        userConfig = null;
        loginUser = null;
    }

    private void log(int level, String msg) {
        if (config != null && config.logListener != null) config.logListener.log(level, "imsdk", msg);
    }

    static void answer(TIMCallBack callBack, int code) {
        INSTANCE.log(code == 0 ? 4 : 6, "code " + code + ": " + StandInServer.describe(code));
        if (callBack == null) return;
        MAIN.post(() -> {
            if (code == 0) callBack.onSuccess();
            else callBack.onError(code, StandInServer.describe(code));
        });
    }

    static <T> void answer(TIMValueCallBack<T> callBack, int code, T value) {
        INSTANCE.log(code == 0 ? 4 : 6, "code " + code + ": " + StandInServer.describe(code));
        if (callBack == null) return;
        MAIN.post(() -> {
            if (code == 0) callBack.onSuccess(value);
            else callBack.onError(code, StandInServer.describe(code));
        });
    }
}
