/*
 * Creates one gift platform view for each Flutter request. All views share the same messenger, and
 * each receives its view id and the creation arguments as decoded by the standard codec.
 */
package me.rela.rf_s_ad_support.rf_s_ad_support.factory

import android.content.Context

import com.alrovo.fluttergift.views.FlutterGiftPlatformView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class FlutterGiftViewFactory(
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return FlutterGiftPlatformView(context, messenger, viewId, args)
    }
}
