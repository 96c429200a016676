/*
 * Collects chat-room connection settings through a fluent Builder and freezes them into a
 * read-only LiveChatBuilder, which LiveChatClientImpl.createChatRoom passes to the Tencent
 * implementation. Each Builder setter stores one value and returns the same Builder, so calls
 * chain and end with build().
 */
package com.alrovo.chat.live

import com.alrovo.chat.live.interfaces.OnConnectStatesListener
import com.alrovo.chat.live.interfaces.OnMessageListener

/**
 * Values are copied from the Builder once, at construction. Changing the Builder after build()
 * does not alter this instance, and any field never set keeps the Builder's default, which is
 * often null.
 */
class LiveChatBuilder private constructor(builder: Builder) {

    val type: Int? = builder.type
    val host: String? = builder.host
    val port: Int? = builder.port
    val groupId: String? = builder.groupId
    val isAudience: Boolean? = builder.isAudience
    val onMessageListener: OnMessageListener? = builder.onMessageListener
    val onConnectStatesListener: OnConnectStatesListener? = builder.onConnectStatesListener
    val userId: String? = builder.userId
    val userSigId: String? = builder.userSigId

    class Builder {
        var type: Int? = -1
            private set
        var host: String? = null
            private set
        /**
         * Initialized from type while type is still -1, so port starts at -1, not null. A later
         * type(5) call leaves port unchanged; only port() sets it.
         */
        var port: Int? = type
            private set
        var groupId: String? = null
            private set

        /**
         * isAudience stays true unless isAudience(false) is called before build().
         */
        var isAudience: Boolean? = true
            private set

        var userId: String? = null
            private set

        var userSigId: String? = null
            private set

        var onMessageListener: OnMessageListener? = null
            private set

        var onConnectStatesListener: OnConnectStatesListener? = null
            private set

        fun type(type: Int): Builder = apply { this.type = type }

        fun host(host: String): Builder = apply { this.host = host }

        fun port(port: Int): Builder = apply { this.port = port }

        fun groupId(groupId: String): Builder = apply { this.groupId = groupId }

        fun isAudience(isAudience: Boolean): Builder = apply { this.isAudience = isAudience }

        fun onMessageListener(onMessageListener: OnMessageListener): Builder =
            apply { this.onMessageListener = onMessageListener }

        fun onConnectStatesListener(onConnectStatesListener: OnConnectStatesListener): Builder =
            apply { this.onConnectStatesListener = onConnectStatesListener }

        fun userId(userId: String): Builder = apply { this.userId = userId }

        fun userSigId(userSigId: String): Builder = apply { this.userSigId = userSigId }

        fun build(): LiveChatBuilder = LiveChatBuilder(this)
    }
}
