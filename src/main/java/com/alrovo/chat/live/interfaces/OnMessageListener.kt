/*
 * Callbacks for an incoming message's code and result, or for a failure.
 */
package com.alrovo.chat.live.interfaces

interface OnMessageListener {

    fun onSuccess(code: String, result: String)

    fun onFailed()
}
