/*
 * Abstracts creating an ILiveChat room from a LiveChatBuilder's settings.
 */
package com.alrovo.chat.live.interfaces

import com.alrovo.chat.live.LiveChatBuilder

interface IChatClient {

    fun createChatRoom(liveChatBuilder: LiveChatBuilder): ILiveChat

}
