/*
 * Turns a Tencent custom message element into its text body by reading the ext bytes as UTF-8,
 * logging each step.
 */
package com.alrovo.chat.live.tencent

import android.util.Log

import com.alrovo.chat.live.interfaces.IMessageDecoder
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType

import kotlin.text.Charsets

class MessageDecodeImpl : IMessageDecoder<TIMCustomElem> {

    private val tagName = "MessageDecodeImpl"

    override fun decode(t: TIMCustomElem): String {
        Log.d(tagName," message decode :")
        // Any element whose type is not Custom yields an empty string, so callers cannot tell it
        // apart from an empty custom body.
        return if (t.type == TIMElemType.Custom) {
            val body = String(t.ext, Charsets.UTF_8)
            Log.d(tagName," tencent msg body : $body")
            body
        } else ""
    }
}
