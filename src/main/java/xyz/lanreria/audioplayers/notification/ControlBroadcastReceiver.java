/*
 * Turns the broadcasts sent by the notification's buttons into player calls and Dart
 * method-channel messages. Play and pause act on the player proxy and then report the new playing
 * state to Dart. Previous and next only notify Dart, so changing tracks is left to the Dart side.
 * The root action opens the app's launcher activity. setPlugin supplies both proxies, and until it
 * is called, or where either proxy is null, the steps that need it are skipped.
 */
package xyz.lanreria.audioplayers.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import xyz.lanreria.audioplayers.IMethodChannelProxy;
import xyz.lanreria.audioplayers.IPlayerProxy;

public class ControlBroadcastReceiver extends BroadcastReceiver {
    /**
     * These action strings must match the ones PlayerControl puts in its button intents, or clicks
     * will not reach this switch.
     */
    public static final String ACTION_PLAY_START = "album.play.start";
    public static final String ACTION_PLAY_PAUSE = "album.play.pause";
    public static final String ACTION_PLAY_PRE = "album.play.pre";
    public static final String ACTION_PLAY_NEXT = "album.play.next";
    public static final String ACTION_ROOT = "root";

    /**
     * Both proxies stay null until setPlugin runs, and every use below checks for null first.
     */
    private IPlayerProxy mIProxy;
    private IMethodChannelProxy mIMethodChannelProxy;

    public void setPlugin(IPlayerProxy playerProxy, IMethodChannelProxy channelProxy) {
        this.mIProxy = playerProxy;
        this.mIMethodChannelProxy = channelProxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored, and so is any action the switch does not
        // list.
        if (null != intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            Log.d("PlayerControl", " action : " + action);
            Map<String, Object> paramsMap = new HashMap<>();
            // Every message to Dart carries playerId, when there is a player proxy, so the Dart
            // side knows which player the command is for.
            if (null != mIProxy) {
                paramsMap.put("playerId", mIProxy.getPlayerId());
            }
            switch (action) {
                case ACTION_PLAY_START: {
                    if (null != mIProxy) {
                        // The player is started before Dart is told, so the state Dart receives
                        // matches the player.
                        mIProxy.playerStart();
                    }
                    if (null != mIMethodChannelProxy) {
                        // "value" is the new playing state, so TRUE here means playing; the pause
                        // case sends FALSE.
                        paramsMap.put("value", Boolean.TRUE);
                        mIMethodChannelProxy.getMethodChannel().invokeMethod("audio.onNotificationPlayerStateChanged", paramsMap);
                    }

                }
                break;
                case ACTION_PLAY_PAUSE: {
                    if (null != mIProxy) {
                        mIProxy.playerPause();
                    }
                    if (null != mIMethodChannelProxy) {
                        paramsMap.put("value", Boolean.FALSE);
                        mIMethodChannelProxy.getMethodChannel().invokeMethod("audio.onNotificationPlayerStateChanged", paramsMap);
                    }
                }
                break;
                // Previous and next leave the player alone and only send the command, with the
                // playerId, to Dart.
                case ACTION_PLAY_PRE: {
                    if (null != mIMethodChannelProxy) {
                        mIMethodChannelProxy.getMethodChannel().invokeMethod("audio.onGotPreviousTrackCommand", paramsMap);
                    }
                }

                break;
                case ACTION_PLAY_NEXT: {
                    if (null != mIMethodChannelProxy) {
                        mIMethodChannelProxy.getMethodChannel().invokeMethod("audio.onGotNextTrackCommand", paramsMap);
                    }
                }
                break;
                case ACTION_ROOT: {
                    Intent rootIntent = new Intent();
                    rootIntent.setClassName("com.alrovo", "com.alrovo.MainActivity");
                    rootIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    rootIntent.setAction(Intent.ACTION_MAIN);
                    // NEW_TASK is needed because a broadcast receiver's context is not an
                    // activity, and RESET_TASK_IF_NEEDED brings an existing task to the front.
                    rootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(rootIntent);
                }
                break;
            }
        }
    }
}
