/*
 * Life cycle of a group chat room: create, join, close, and send messages tagged with a code.
 */
package com.alrovo.chat.live.interfaces

import org.json.JSONException

/**
 * 组聊天室
 */
interface ILiveChat {
    fun createChatGroup()

    fun joinChatRoom()

    fun closeChatRoom()

    /**
     * The outcome goes to onMessageRequestListener, and building the message may throw
     * JSONException.
     */
    @Throws(JSONException::class)
    fun sendMsg(code: String, content: String, onMessageRequestListener: OnMessageRequestListener)
}
