/*
 * Connects a Flutter method channel to a native live-streaming publisher and reports headset state
 * back to Dart. On attach, or through the older registerWith path, the context is kept in the
 * companion object and a headset-plug broadcast receiver is registered with the channel so it can
 * notify Dart. Incoming calls are dispatched by method name. "initWithConfiguration" has to come
 * first because it creates the publisher, and until then every publisher call is skipped but still
 * answered with success. Detaching removes the handler, releases the publisher and unregisters the
 * receiver.
 */
package com.example.live_sdk_plugin

import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log

import com.example.live_sdk_plugin.live.PublishProxy
import com.example.live_sdk_plugin.live.PublishType
import com.example.live_sdk_plugin.live.interfaces.ILivePublish
import com.example.live_sdk_plugin.live.receiver.HandSetReceiver

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class LiveSdkPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity

    private lateinit var channel : MethodChannel
    /**
     * Null until "initWithConfiguration" runs; each use goes through a safe call, so earlier calls
     * do nothing on the native side.
     */
    private var mILivePublish : ILivePublish? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with exactly this name, or its calls never reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "co.alrovo/live_sdk_plugin")
        channel.setMethodCallHandler(this)

        // Stored in the companion object, so every plugin instance in the process shares this
        // context.
        mContext = flutterPluginBinding.applicationContext

        val context = mContext
        if ( context != null) {
            registerReceiver(context, channel)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("LiveSdkPlugin"," call.method : ${call.method}")
        Log.d("LiveSdkPlugin"," call.arguments : ${call.arguments}")
        when(call.method) {
            "initWithConfiguration" -> {
                // Each call asks PublishProxy for a new publisher and replaces any earlier one.
                // The channel is passed in so the publisher can call back into Dart.
                mILivePublish = PublishProxy.getPublishInstance(PublishType.PILI, channel)
                mContext?.let {
                    mILivePublish?.initialize(it)
                }
                result.success(null)
            }
            "destroy" -> { result.success(null) }
            "startStreamingWithPushURL" -> {
                // The argument must be a String; any other type makes this cast throw
                // ClassCastException.
                val pushUrl  = call.arguments as String
                mILivePublish?.startStream(pushUrl)

                //发送RTMPStatus = 0 来回调到flutter
                result.success(0)
            }
            "stop" -> {
                mILivePublish?.stopStream()
                result.success(null)
            }
            "toggleCamera" -> { result.success(null) }
            "audioMixerPlay" -> {
                mILivePublish?.audioMixerPlay()
                result.success(null)
            }
            "audioMixerPause" -> {
                mILivePublish?.audioMixerPause()
                result.success(null)
            }
            "setVolume" -> {
                // A Dart double arrives as Double. The same value, converted to Float, is passed
                // as both arguments, so for example 0.5 becomes (0.5f, 0.5f).
                val volume = call.arguments as Double
                mILivePublish?.setAudioMixerVolume(volume.toFloat(),volume.toFloat())
                result.success(null)
            }
            "audioPlayerOnLoop" -> { result.success(null) }
            "audioPlayerWithFilePath" -> {
                val filePath = call.arguments as String
                mILivePublish?.startAudioMixer(filePath, false)
                result.success(null)
            }
            "closeCurrentAudio" -> {
                mILivePublish?.stopAudioMixer()
                result.success(null)
            }
            "playback" -> { result.success(null) }
            "stopPlayback" -> {
                mILivePublish?.stopPlayback()
                result.success(null)
            }
            "startPlayback" -> {
                mILivePublish?.startPlayback()
                result.success(null)
            }
            "isWiredHeadsetOn" -> {
                // With a null context there is no AudioManager to ask, so the answer is false.
                mContext?.let {
                    result.success(isHeadsetOn(it))
                } ?: result.success(false)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // The publisher field is not cleared here, so a later call on this instance would reach
        // the released publisher.
        mILivePublish?.release()

        mContext?.let {
            unRegisterReceiver(it)
        }
    }

    /**
     * Counts wired, USB and Bluetooth outputs as a headset, not only wired ones. On API 23 and
     * newer it scans the output devices and returns true at the first match. A device with only
     * its built-in speaker matches no type, so the loop ends and false is returned.
     */
    private fun isHeadsetOn(context: Context) : Boolean{
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // AudioManager.getDevices exists only from API 23 (M); older releases use the legacy
        // AudioManager flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

            for (audioDevice in audioDevices) {
                    if (audioDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || audioDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADSET  || audioDevice.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                            audioDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || audioDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    audioDevice.type == AudioDeviceInfo.TYPE_USB_HEADSET) {

                    return true
                }
            }
        }else {
            //判断蓝牙耳机连接
            return audioManager.isWiredHeadsetOn || audioManager.isBluetoothScoOn || audioManager.isBluetoothA2dpOn
        }

        return false
    }

    companion object {
        var mContext: Context? = null

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            //耳机状态插拔监听，通知给flutter侧
            val channel = MethodChannel(registrar.messenger(), "co.alrovo/live_sdk_plugin")
            channel.setMethodCallHandler(LiveSdkPlugin())

            mContext = registrar.activeContext()

            val context = mContext
            if ( context != null) {
                registerReceiver(context, channel)
            }

        }

        /**
         * The receiver is kept in the companion field so unRegisterReceiver can find it; calling
         * this again overwrites the field with a new receiver.
         */
        fun registerReceiver(context: Context, channel: MethodChannel) {
            //耳机插拔监听
            receiver = HandSetReceiver( channel)
            val intentFilter = IntentFilter()
            // The system sends this broadcast when a wired headset is plugged in or removed.
            intentFilter.addAction("android.intent.action.HEADSET_PLUG")
            context.registerReceiver(receiver, intentFilter)
        }

        /**
         * Does nothing if no receiver is stored. Clearing the field after unregistering stops a
         * second call from unregistering the same receiver again, which Android rejects with an
         * exception.
         */
        fun unRegisterReceiver(context: Context) {
            //取消耳机插拔监听
            receiver?.let {
                context.unregisterReceiver(it)
                receiver = null
            }
        }

        var receiver: HandSetReceiver? = null
    }
}
