/*
 * Bridges a Dart "chat" method channel to an ITencentLiveChat2 implementation and pushes message
 * events back to Dart. Each incoming method name is mapped to one implementation call, with the
 * channel argument cast to the type that call expects, and the implementation gets the Result to
 * answer. The context and the implementation live in the companion, so every instance shares them,
 * and whichever registration path runs last replaces them. The implementation is built on the same
 * channel, while onSuccess sends events out through the instance's own channel field.
 */
package com.alrovo.chat

import android.content.Context
import com.alrovo.chat.live.interfaces.ITencentLiveChat2
import com.alrovo.chat.live.interfaces.OnConnectStatesListener
import com.alrovo.chat.live.interfaces.OnMessageListener
import com.alrovo.chat.live.tencent.TencentChatImpl2
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class ChatPlugin : FlutterPlugin, MethodCallHandler, OnMessageListener,
    OnConnectStatesListener {

    /**
     * Assigned only in onAttachedToEngine, and read by onSuccess and onDetachedFromEngine.
     */
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "chat")
        channel.setMethodCallHandler(this)
        tencentChatImpl = TencentChatImpl2(channel)
    }

    companion object {
        var context: Context? = null
        /**
         * onMethodCall reads this, so a call before either registration path has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var tencentChatImpl: ITencentLiveChat2

        /**
         * Plugin registration.
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // activeContext may be an Activity, whereas onAttachedToEngine stores the application
            // context.
            context = registrar.activeContext()
            val channel = MethodChannel(registrar.messenger(), "chat")
            channel.setMethodCallHandler( ChatPlugin())
            tencentChatImpl = TencentChatImpl2(channel)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initSDK" -> {
                // If the call has no arguments, the block is skipped and nothing here replies; an
                // argument of another type throws ClassCastException.
                call.arguments?.run {
                    tencentChatImpl.initSDK(this as Int, result)
                }
            }
            "setUserConfig" -> {
                tencentChatImpl.setUserConfig(result)
            }
            "login" -> {
                call.arguments?.run {
                    tencentChatImpl.login(this as Map<String, Any>, result)
                }
            }
            "loginStatus" -> {
                tencentChatImpl.loginStatus(result)
            }
            "logout" -> {
                tencentChatImpl.logout(result)
            }
            "createGroup" -> {
                call.arguments?.run {
                    tencentChatImpl.createGroup(this as Map<String, Any?>, result)
                }
            }
            "joinGroup" -> {
                call.arguments?.run {
                    tencentChatImpl.joinGroup(this as Map<String, Any>, result)
                }
            }
            "quitGroup" -> {
                call.arguments?.run {
                    // Dart's "quitGroup" name is routed to quitChatRoom with a plain String
                    // argument.
                    tencentChatImpl.quitChatRoom(this as String, result)
                }
            }
            "deleteGroup"-> {
                call.arguments?.run {
                    tencentChatImpl.deleteGroup(this as String, result)
                }
            }
            "initMsg" -> {
                call.arguments?.run {
                    tencentChatImpl.initMsg(this as String, result)
                }
            }
            "sendMsg" -> {
                call.arguments?.run {
                    tencentChatImpl.sendMsg(this as String, result)
                }
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onConnectSuccess() {
    }

    override fun onSuccess(code: String, result: String) {
        // The event reaches Dart as an "onMessage" call whose argument is a map: code "c" and
        // result "r" arrive as {code: "c", result: "r"}.
        channel.invokeMethod("onMessage", buildArguments(code, result))
    }

    private fun buildArguments(code: String, result: String): Map<String, Any> {
        val arguments: MutableMap<String, Any> = HashMap()
        arguments["code"] = code
        arguments["result"] = result
        return arguments
    }

    override fun onFailed() {
    }

    override fun onError(exDes: String) {
    }

    override fun onClose() {
    }
}
