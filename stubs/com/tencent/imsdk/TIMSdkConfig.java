// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. Settings for
// TIMManager.init: the app id and where log lines go.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;
    TIMLogListener logListener;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    /**
     * These three ignore their argument here. The real SDK applies them to its logging.
     */
    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        return this;
    }

    public TIMSdkConfig setLogListener(TIMLogListener listener) {
        logListener = listener;
        return this;
    }
}
