/*
 * Callbacks for a connection's success, an error with a description, and close.
 */
package com.alrovo.chat.live.interfaces

interface OnConnectStatesListener {
    fun onConnectSuccess()

    fun onError(exDes: String)

    fun onClose()
}
