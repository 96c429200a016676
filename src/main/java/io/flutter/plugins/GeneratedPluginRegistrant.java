/*
 * Adds eight plugins to the given engine's plugin registry in a fixed order, each in its own try
 * block. A plugin whose constructor or attach throws is logged with its name and class and then
 * skipped, so the later plugins are still added.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's list of its Flutter plugins, as the Flutter tool generates it.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Catching Exception leaves Errors uncaught, such as a class that fails to load, so those still
   * end registration.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      // add attaches the plugin to this engine at once, so plugins attach in the order listed.
      flutterEngine.getPlugins().add(new com.alrovo.chat.ChatPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin chat, com.alrovo.chat.ChatPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.alrovo.fj_download.FjDownloadPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fj_download, com.alrovo.fj_download.FjDownloadPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.alrovo.fluttergift.FluttergiftPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fluttergift, com.alrovo.fluttergift.FluttergiftPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.alrovo.payment.PaymentPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin payment, com.alrovo.payment.PaymentPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.live_player.LivePlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin live_player, com.example.live_player.LivePlayerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.live_sdk_plugin.LiveSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin live_sdk_plugin, com.example.live_sdk_plugin.LiveSdkPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.udesk_plugin.UdeskPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin udesk_plugin, com.example.udesk_plugin.UdeskPlugin", e);
    }
    try {
      // AudioplayersPlugin registers its broadcast receiver and its channel during this attach,
      // using the engine's application context.
      flutterEngine.getPlugins().add(new xyz.lanreria.audioplayers.AudioplayersPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin audioplayers, xyz.lanreria.audioplayers.AudioplayersPlugin", e);
    }
  }
}
