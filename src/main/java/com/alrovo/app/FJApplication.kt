/*
 * Application subclass of FlutterApplication that adds nothing to its startup.
 */
package com.alrovo.app

import io.flutter.app.FlutterApplication

class FJApplication : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
    }

}
