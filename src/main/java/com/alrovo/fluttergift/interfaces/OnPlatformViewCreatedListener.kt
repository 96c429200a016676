/*
 * Callback contract for receiving a gift platform view once it exists.
 */
package com.alrovo.fluttergift.interfaces

import com.alrovo.fluttergift.views.FlutterGiftPlatformView

interface OnPlatformViewCreatedListener {
    fun onPlatformViewCreated(view: FlutterGiftPlatformView)
}
