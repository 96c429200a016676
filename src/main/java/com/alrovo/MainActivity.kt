/*
 * Hosts the Flutter UI and lets Dart ask, over the "activity/controller" channel, to move the
 * app's task to the background.
 */
package com.alrovo

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity: FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册回调
        MethodChannel(flutterEngine?.dartExecutor, "activity/controller").setMethodCallHandler(object: MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                try {
                    if (call.method == "moveTaskToBack") {
                        // With true, the task moves back even when this activity is not its root,
                        // and the activity keeps running.
                        moveTaskToBack(true)
                        result.success(true)
                    } else {
                        // Both an unknown method and a thrown exception answer false, so Dart
                        // always gets a boolean.
                        result.success(false)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }
        })
    }

}
