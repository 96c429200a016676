/*
 * Plays a gift from a URL into a Flutter texture, reports its status over the fluttergift method
 * channel, and registers a platform-view factory under platform_views/gl_gift_view. Engine attach
 * creates one SurfaceTextureEntry, which the companion holds along with the channel and activity.
 * startGift sizes a FilterTexture to the activity's screen, binds it to that entry's
 * SurfaceTexture and starts its thread. Its callbacks then post to the companion Handler, which
 * forwards status strings to Dart as playGiftStatus and completes the pending call with the
 * texture id. stopGift releases the current FilterTexture.
 */
package com.alrovo.fluttergift

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.alrovo.fluttergift.gift.GiftGLSurfaceView
import com.alrovo.fluttergift.gl_gift.FilterTexture
import com.alrovo.fluttergift.views.ScreenUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import io.flutter.view.TextureRegistry.SurfaceTextureEntry

import me.rela.rf_s_ad_support.rf_s_ad_support.factory.FlutterGiftViewFactory

class FluttergiftPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private val tagName = "FluttergiftPlugin"

  private var filterTexture: FilterTexture? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    surfaceTextureEntry = flutterPluginBinding.textureRegistry.createSurfaceTexture()

    flutterPluginBinding
            .platformViewRegistry
            .registerViewFactory(
                    "platform_views/gl_gift_view",
                    FlutterGiftViewFactory(flutterPluginBinding.binaryMessenger)
            )
    val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "fluttergift")
    FluttergiftPlugin.channel = channel
    // The handler is a new plugin instance, not this one, so the filterTexture field lives on that
    // instance while the entry, channel and activity are shared statically.
    channel.setMethodCallHandler(FluttergiftPlugin())

  }


  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method)  {
      "stopGift" -> {
        // Replies "1" whether or not a gift was playing.
        filterTexture?.release()
        result.success("1")
      }
      "startGift" -> {
        // Both casts are non-null, so a call without an argument map or without a String giftUrl
        // throws before the old gift is released.
        val argsMap = call.arguments as HashMap<*, *>
        val giftUrl = argsMap["giftUrl"] as String
        // A gift still playing is released first, so its player, GL context and thread end.
        filterTexture?.release()
        filterTexture = FilterTexture()
        filterTexture?.setSize(
                ScreenUtils.getScreenWidth(activity),
                ScreenUtils.getScreenHeight(activity)
        )
        filterTexture?.setUrl(giftUrl)
        // Every gift renders into the one entry created at attach, so each startGift reply carries
        // the same texture id.
        filterTexture?.externalTexture = surfaceTextureEntry?.surfaceTexture()
        // Both listeners run on the GL thread; startGift is answered once, by the first frame or
        // else by an error.
        var answered = false
        filterTexture?.setOnPlayGiftStatusListener(GiftGLSurfaceView.OnPlayGiftStatusListener {
          // Every non-null status, error included, is first sent to Dart as playGiftStatus through
          // message 1, and only then does an error reply to startGift.
          if (it!=null){
                  var message= Message.obtain()
                  message.obj=it
                  message.what=1
                  mHandler.sendMessage(message)
          }
          if (it == "error" && !answered) {
            answered = true
            mHandler.post { result.error("error", "gift could not be played: $giftUrl", null) }
          }
        })

        // The result is handed to the main-thread handler, which replies with the texture id.
        filterTexture?.setOnFrameAvailableListener(FilterTexture.OnFrameAvailableListener {
          if (answered) return@OnFrameAvailableListener
          answered = true
          var message= Message.obtain()
          message.obj=result
          message.what=2
          // The id travels as a long in a Bundle on the Message, and the Handler replies with it
          // on its own thread rather than on the GL thread.
          var textureId=surfaceTextureEntry?.id() as Long
          var bundle=Bundle()
          bundle.putLong("textureId",textureId)
          message.data=bundle
          mHandler.sendMessage(message)
                })

        // No reply is sent here; the call stays pending until the first frame or an error status
        // arrives.
        filterTexture?.startThread()
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity=binding.activity

  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {

  }

  companion object {

    var surfaceTextureEntry: SurfaceTextureEntry? = null
    var activity: Activity? = null
    var channel: MethodChannel?=null
    /**
     * This is built without an explicit Looper, so it uses the looper of the thread that first
     * initializes the companion; it handles only message codes 1 and 2.
     */
    var mHandler=Handler(Handler.Callback {

      when(it.what){
        1->{
          channel?.invokeMethod("playGiftStatus",it.obj as String)
        }

        2-> {

          (it.obj as Result).success(it.data.getLong("textureId"))
        }
      }
      // Returning false lets Handler.handleMessage run as well, which does nothing in the base
      // class.
      false
    })

    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      // This older registrar path sets up the texture, view factory and channel as
      // onAttachedToEngine does, but it leaves activity as it is.
      surfaceTextureEntry = registrar.textures().createSurfaceTexture()

      registrar
              .platformViewRegistry()
              .registerViewFactory(
                      "platform_views/gl_gift_view",
                      FlutterGiftViewFactory(registrar.messenger())
              )
      FluttergiftPlugin.channel = MethodChannel(registrar.messenger(), "fluttergift")
      FluttergiftPlugin.channel?.setMethodCallHandler( FluttergiftPlugin())
    }
  }

}
