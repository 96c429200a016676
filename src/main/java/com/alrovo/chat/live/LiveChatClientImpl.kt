/*
 * A factory whose one method always returns a TencentChatImpl built from the given settings, typed
 * as ILiveChat.
 */
package com.alrovo.chat.live

import com.alrovo.chat.live.interfaces.ILiveChat
import com.alrovo.chat.live.tencent.TencentChatImpl

class LiveChatClientImpl {

    companion object {
        fun createChatRoom(liveChatBuilder: LiveChatBuilder): ILiveChat {
            return TencentChatImpl(liveChatBuilder)
        }
    }
}
