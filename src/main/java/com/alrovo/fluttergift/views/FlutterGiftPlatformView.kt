/*
 * Hosts a native gift-playing surface inside Flutter and links it to a method channel of its own.
 * The constructor stores the initial URL and registers this object as the channel's handler.
 * getView builds the surface lazily, starts playback and forwards each non-null player status back
 * over the channel. Dart calls to play or stop act on that same surface, and dispose detaches the
 * handler and releases the player.
 */
package com.alrovo.fluttergift.views

import android.content.Context
import android.util.Log
import android.view.View

import com.alrovo.fluttergift.gift.GiftGLSurfaceView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FlutterGiftPlatformView(
    private val context: Context?,
    messenger: BinaryMessenger,
    id: Int,
    args: Any?,
) : PlatformView, MethodChannel.MethodCallHandler {
    private var giftView: GiftGLSurfaceView? = null
    private var isFirstBuildView = true
    private var giftUrl: String? = null
    private var channel: MethodChannel? = null

    init {
        args?.let {
            // A non-null creation argument must be a String, or this cast throws.
            this.giftUrl = it as String
        }
        // The channel name embeds the view id, so each view instance gets its own channel.
        channel = MethodChannel(messenger, "platform_views/gift_view_$id").apply {
            setMethodCallHandler(this@FlutterGiftPlatformView)
        }
    }

    override fun getView(): View? {
        // The gift view is built only once and reused afterwards
        if (isFirstBuildView) {
            giftView = GiftGLSurfaceView(context)
            giftView?.setOnPlayGiftStatusListener(object :
                GiftGLSurfaceView.OnPlayGiftStatusListener {
                override fun onPlayGiftStatus(status: String?) {
                    status?.let {
                        Log.d(TAG, " channel : $channel")
                        this@FlutterGiftPlatformView.channel?.invokeMethod(
                            STATUS_METHOD_NAME,
                            it
                        )
                    }
                }

            })
            // init runs before initPlayer, so the surface is set up before the first URL loads; a
            // null giftUrl is passed through as is.
            giftView?.init()
            giftView?.initPlayer(giftUrl)
            isFirstBuildView = false
        }
        return giftView
    }

    override fun dispose() {
        channel?.setMethodCallHandler(null)
        giftView?.destroyPlayer()
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            PLAY_GIFT_METHOD -> {
                context?.let {
                    // Arguments must be a map holding a String under "giftUrl", otherwise these
                    // casts throw; calls arriving before getView find giftView null and do
                    // nothing.
                    val argMap = methodCall.arguments as HashMap<*, *>
                    val giftUrl = argMap["giftUrl"] as String
                    Log.d(TAG, " giftUrl : $giftUrl")
                    giftView?.initPlayer(giftUrl)
                }
            }
            STOP_GIFT_METHOD -> {
                giftView?.destroyPlayer()
            }
        }
    }

    companion object {
        private const val PLAY_GIFT_METHOD = "playGift"
        private const val STOP_GIFT_METHOD = "stopGift"
        private const val STATUS_METHOD_NAME = "playGiftStatus"
        private const val TAG = "FlutterGiftPlatformView"
    }
}
