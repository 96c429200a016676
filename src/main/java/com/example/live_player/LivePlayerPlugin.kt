package com.example.live_player

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

/**
 * Answers one Flutter channel call, "getPlatformVersion", and reports every other method as not
 * implemented.
 */
class LivePlayerPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the Dart side exactly, or calls from Flutter never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "live_player")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops calls arriving after the engine is gone. The channel itself stays
    // assigned.
    channel.setMethodCallHandler(null)
  }

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      // Legacy embedding path: builds its own channel and plugin instance, separate from the
      // lateinit field.
      val channel = MethodChannel(registrar.messenger(), "live_player")
      channel.setMethodCallHandler(LivePlayerPlugin())
    }
  }
}
