/*
 * Per-request callback: success gives a code and payload, and failure gives a Throwable.
 */
package com.alrovo.chat.live.interfaces

interface OnMessageRequestListener {
    fun onSuccess(code : String,payload : String)

    fun onError(error : Throwable)
}
