package com.example.live_sdk_plugin.live.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.flutter.plugin.common.MethodChannel

/**
 * Tells Flutter, as "headsetStateChanged" with a Boolean, whether a headset is plugged in after
 * each HEADSET_PLUG broadcast (its "state" extra is 1 when plugged, 0 when unplugged).
 */
class HandSetReceiver(private val channel: MethodChannel) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored.
        if (intent.action == Intent.ACTION_HEADSET_PLUG) {
            // A missing "state" extra reads as 0 and is reported as unplugged.
            val plugged = intent.getIntExtra("state", 0) == 1
            // invokeMethod must be called on the main thread. onReceive runs there unless the
            // receiver was registered with another handler.
            channel.invokeMethod("headsetStateChanged", plugged)
        }
    }
}
