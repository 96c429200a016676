/*
 * A Flutter-facing Tencent IM bridge. Each method takes its inputs from the platform channel and
 * answers through a MethodChannel.Result instead of returning a value. Arguments arrive as maps,
 * plain room ids or message strings, and createGroup is the one method whose map accepts null
 * values. Under Flutter's channel contract, each Result should be answered exactly once, with
 * success, error or notImplemented.
 */
package com.alrovo.chat.live.interfaces

import io.flutter.plugin.common.MethodChannel

interface ITencentLiveChat2 {
    /**
     * 设置SDK的消息监听
     */
    fun initMsg(roomId: String, result: MethodChannel.Result)

    /**
     * 初始化IM
     */
    fun initSDK(appId: Int, result: MethodChannel.Result)

    /**
     * 登录IM
     */
    fun login(args: Map<String, Any>, result: MethodChannel.Result)

    /**
     * Reports the current login state through result and takes no arguments.
     */
    fun loginStatus(result: MethodChannel.Result)

    /**
     * 设置SDK的一些配置
     */
    fun setUserConfig(result: MethodChannel.Result)


    /**
     * 退出IM登录
     */
    fun logout(result: MethodChannel.Result)

    /**
     * 创建群组
     */
    fun createGroup(args: Map<String, Any?>, result: MethodChannel.Result)

    /**
     * 加入群聊
     */
    fun joinGroup(args: Map<String, Any>, result: MethodChannel.Result)

    /**
     * 退出群聊
     */
    fun quitChatRoom(roomId: String, result: MethodChannel.Result)

    /**
     * 申请解散群组
     */
    fun deleteGroup(roomId: String, result: MethodChannel.Result)

    /**
     * 推送消息
     */
    fun sendMsg(message: String, result: MethodChannel.Result)
}
