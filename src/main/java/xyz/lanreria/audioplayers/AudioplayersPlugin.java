/*
 * Bridges the "xyz.lanreria/audioplayers" channel to a single MediaPlayer and its notification.
 * Dart calls arrive in onMethodCall. "play" resets the player and prepares the new URL
 * asynchronously, and the prepared listener then starts it through playerStart. playerStart and
 * playerPause both refresh the notification. Attach has to come before any call, since the
 * channel, context and PlayerControl are set only there.
 */
package xyz.lanreria.audioplayers;

import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import java.io.IOException;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import xyz.lanreria.audioplayers.notification.ControlBroadcastReceiver;
import xyz.lanreria.audioplayers.notification.PlayerControl;

/**
 * One MediaPlayer with the notification that controls it. The plugin is itself the player proxy
 * and the channel proxy that ControlBroadcastReceiver reports through.
 */
public class AudioplayersPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, IPlayerProxy, IMethodChannelProxy {
    /**
     * One player serves every player id, and each new "play" replaces whatever was loaded.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final ControlBroadcastReceiver receiver = new ControlBroadcastReceiver();
    private MethodChannel channel;
    private PlayerControl playerControl;
    private Context context;
    private String playerId;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "xyz.lanreria/audioplayers");
        channel.setMethodCallHandler(this);
        // Created on the main thread: PlayerControl's handler posts the downloaded cover there.
        playerControl = new PlayerControl(context, this);
        playerControl.initNotification();
        receiver.setPlugin(this, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ControlBroadcastReceiver.ACTION_PLAY_START);
        filter.addAction(ControlBroadcastReceiver.ACTION_PLAY_PAUSE);
        filter.addAction(ControlBroadcastReceiver.ACTION_PLAY_PRE);
        filter.addAction(ControlBroadcastReceiver.ACTION_PLAY_NEXT);
        filter.addAction(ControlBroadcastReceiver.ACTION_ROOT);
        // The receiver listens for the five notification actions and stays registered until
        // onDetachedFromEngine.
        context.registerReceiver(receiver, filter);
        // The track starts once prepared; the notification then shows the pause button.
        player.setOnPreparedListener(mp -> playerStart());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unregisters with the same application context that registered the receiver, which
        // unregisterReceiver requires.
        context.unregisterReceiver(receiver);
        channel.setMethodCallHandler(null);
        player.release();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "play":
                // Stored before the source loads, so getPlayerId returns it even if setDataSource
                // then fails.
                playerId = call.argument("playerId");
                try {
                    // reset brings the player back to idle from any state, which setDataSource
                    // requires. The result replies 1 right away, before preparation finishes.
                    player.reset();
                    player.setDataSource(call.<String>argument("url"));
                    player.prepareAsync();
                } catch (IOException e) {
                    // Returning here skips success(1), so each call is answered exactly once.
                    result.error("play", e.getMessage(), null);
                    return;
                }
                break;
            case "pause":
                playerPause();
                break;
            case "resume":
                playerStart();
                break;
            case "stop":
                player.stop();
                // Cancelling after stop removes the controls of the stopped track.
                playerControl.cancelNotification();
                break;
            case "setNotification":
                playerControl.showNotification(call.argument("imageUrl"), call.argument("albumTitle"), call.argument("albumName"));
                break;
            default:
                // Unknown methods get notImplemented and return before success(1).
                result.notImplemented();
                return;
        }
        result.success(1);
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public void playerPause() {
        player.pause();
        playerControl.updateNotification();
    }

    @Override
    public void playerStart() {
        player.start();
        playerControl.updateNotification();
    }

    @Override
    public boolean isActuallyPlaying() {
        // True only while the MediaPlayer is actually playing, not while it is preparing or
        // paused.
        return player.isPlaying();
    }

    @Override
    public MethodChannel getMethodChannel() {
        return channel;
    }
}
