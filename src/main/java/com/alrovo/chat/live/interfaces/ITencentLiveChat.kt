/*
 * Extends ILiveChat with leaving a room and deleting the group or its members.
 */
package com.alrovo.chat.live.interfaces

interface ITencentLiveChat : ILiveChat {
    fun quitChatRoom()

    fun deleteGroup()

    fun deleteGroupMember()
}
