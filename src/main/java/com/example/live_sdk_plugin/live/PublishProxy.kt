/*
 * Builds the publisher for a requested backend type: PILI yields a Pili implementation bound to
 * the given Flutter channel.
 */
package com.example.live_sdk_plugin.live

import com.example.live_sdk_plugin.live.interfaces.ILivePublish
import com.example.live_sdk_plugin.live.pili.PiliLivePublishImpl

import io.flutter.plugin.common.MethodChannel

class PublishProxy {

    companion object {
        fun getPublishInstance(type: PublishType, methodChannel: MethodChannel): ILivePublish? {
            // Any other type, AGROA included, makes this return null.
            var publish: ILivePublish? = null
            if (type == PublishType.PILI){
                publish = PiliLivePublishImpl(methodChannel)
            }
            return publish
        }
    }

}
