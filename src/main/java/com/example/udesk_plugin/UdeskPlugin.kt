/*
 * Receives Udesk calls from Dart on the "udesk_plugin" channel and hands them to a UdeskInitImpl.
 * Each registration path stores the application context in the companion and installs a fresh
 * UdeskPlugin as the handler. Each handler therefore owns its own implementation object.
 * onMethodCall reads the five argument maps for every method, but only showUdeskView uses them.
 * Every known method answers "1" once its delegate returns.
 */
package com.example.udesk_plugin

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class UdeskPlugin: FlutterPlugin, MethodCallHandler {
    /**
     * Each instance holds its own implementation; the instance receiving calls is the one created
     * during registration, not the one the engine attached.
     */
    val mUdeskInitImpl: IUdeskInit = UdeskInitImpl()

    companion object {
        lateinit var context: Context
        /**
         * Plugin registration.
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            Log.d("UdeskPlugin", "-----------registerWith----------")
            // Both paths store the application context, so no Activity is held here.
            context = registrar.activeContext().applicationContext
            val channel = MethodChannel(registrar.messenger(), "udesk_plugin")
            channel.setMethodCallHandler(UdeskPlugin())
        }
    }



    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("UdeskPlugin", "-----------onAttachedToEngine----------")
        context = flutterPluginBinding.applicationContext
        val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "udesk_plugin")
        // The handler is a new instance, so the attached plugin object itself never handles calls.
        channel.setMethodCallHandler(UdeskPlugin())
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Only argument keys are logged so app keys and ids stay out of the log
        Log.d("UdeskPlugin", " onMethodCall arguments : ${(call.arguments as? Map<*, *>)?.keys ?: call.arguments}");
        Log.d("UdeskPlugin", " onMethodCall call.method : ${call.method}");

        // call.argument yields null when the key is absent, so each of these values can be null.
        val organization = call.argument<HashMap<String, String>>("organization")
        val customer = call.argument<HashMap<String, String>>("customer")
        val config = call.argument<HashMap<String, String>>("config")
        val style = call.argument<HashMap<String, String>>("style")
        val customerFields = call.argument<ArrayList<Map<String, String>>>("customerFields")

        Log.d("UdeskPlugin", " onMethodCall organization : ${organization?.keys}");
        Log.d("UdeskPlugin", " onMethodCall customer : ${customer}");
        Log.d("UdeskPlugin", " onMethodCall config : ${config}");
        Log.d("UdeskPlugin", " onMethodCall style : ${style}");
        Log.d("UdeskPlugin", " onMethodCall customerFields : ${customerFields}");

        if (call.method == "showUdeskView") {
            // Without an organization map the view is not opened, yet Dart still receives "1".
            organization?.run {
                // Exceptions from showUdeskView for missing keys leave onMethodCall before
                // result.success runs.
                mUdeskInitImpl.showUdeskView(UdeskPlugin.context, organization, customer, config, style, customerFields)
            }
            result.success("1")
        } else if (call.method == "startUdeskPush") {
            mUdeskInitImpl.startUdeskPush()
            result.success("1")
        } else if (call.method == "endUdeskPush") {
            mUdeskInitImpl.endUdeskPush()
            result.success("1")
        } else if (call.method == "setupCustomerOnline") {
            mUdeskInitImpl.setupCustomerOnline()
            result.success("1")
        } else if (call.method == "setupCustomerOffline") {
            mUdeskInitImpl.setupCustomerOffline()
            result.success("1")
        } else if (call.method == "logoutUdesk") {
            mUdeskInitImpl.logoutUdesk()
            result.success("1")
        } else if (call.method == "registerDeviceToken") {
            mUdeskInitImpl.registerDeviceToken()
            result.success("1")
        } else {
            // Any other method name is reported to Dart as not implemented.
            result.notImplemented()
        }
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }


}
