// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): the SDK's environment, set up once per process.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public final class StreamingEnv {
    private static Context appContext;

    private StreamingEnv() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static boolean isInitialized() {
        return appContext != null;
    }
}
