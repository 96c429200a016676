/*
 * Sends every Tencent IM SDK log line to Android debug logcat under the tag TencentChat, with its
 * level, tag and message.
 */
package com.alrovo.chat.live

import android.util.Log

import com.tencent.imsdk.TIMLogListener

internal object TencentIMLogListener : TIMLogListener {
    override fun log(level: Int, tag: String?, msg: String?) {
        Log.d(
            "TencentChat",
            " level : $level , tag : $tag , msg : $msg"
        )
    }
}
