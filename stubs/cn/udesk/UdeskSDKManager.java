// Stand-in for the Udesk customer-service SDK (not served by any registry; the real one opens a
// chat with Udesk's service). It keeps the keys from initApiKey and, on entryChat, the chat that
// was entered (sdkToken and config), which can be read back; it shows no screen.
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final String TAG = "UdeskSDKManager";
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private String domain;
    private String appKey;
    private String appId;
    private String chatSdkToken;
    private UdeskConfig chatConfig;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initApiKey(Context context, String domain, String appKey, String appId) {
        this.domain = domain;
        this.appKey = appKey;
        this.appId = appId;
    }

    public synchronized void entryChat(Context context, UdeskConfig config, String sdkToken) {
        if (isEmpty(domain) || isEmpty(appKey) || isEmpty(appId)) {
            Log.e(TAG, "entryChat: no chat entered, initApiKey(domain, appKey, appId) has not been called");
            return;
        }
        chatSdkToken = sdkToken;
        chatConfig = config;
        Log.i(TAG, "entryChat: chat entered on " + domain);
    }

    /** The sdkToken of the chat entered last, or null. */
    public synchronized String getChatSdkToken() {
        return chatSdkToken;
    }

    /** The config of the chat entered last, or null. */
    public synchronized UdeskConfig getChatConfig() {
        return chatConfig;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
