/*
 * Bridges Flutter method-channel calls to the Tencent IM SDK for group chat. The methods report
 * back through result.success with an Int: 0 on success, the SDK's error code on failure, and -1
 * for local failures, so failures reach Dart as numbers rather than through result.error. The
 * calls follow this order: initSDK, setUserConfig and login come first. Next, createGroup or
 * joinGroup registers the shared message listener, and initMsg stores the group conversation that
 * sendMsg needs. Outgoing text travels as the bytes of a custom element, and incoming custom
 * elements are decoded back to strings and pushed to Dart over the constructor's channel.
 */
package com.alrovo.chat.live.tencent

import android.util.Log

import com.alrovo.chat.ChatPlugin
import com.alrovo.chat.live.TencentIMManager
import com.alrovo.chat.live.interfaces.ITencentLiveChat2
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMValueCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result

/**
 * channel is never stored as a field; it is captured by myTIMMessageListener's initializer, and
 * when it is null, incoming messages are read but not forwarded.
 */
class TencentChatImpl2(channel: MethodChannel?) : ITencentLiveChat2 {

    /**
     * Set only by initMsg and replaced on every call, so sendMsg always targets the group from the
     * latest initMsg.
     */
    private var conversation: TIMConversation? = null

    private val tagName = "TencentChatImpl2"

    /**
     * Answers 0 or -1, following the boolean from TencentIMManager.init, and the same mapping is
     * written to the log.
     */
    override fun initSDK(appId: Int, result: Result) {
        ChatPlugin.context?.let {
            val isInitSuccess = TencentIMManager.init(it, appId)
            Log.e(tagName, "initSDK isInitSuccess = ${if (isInitSuccess) 0 else -1} , appId = ${appId}")
            result.success(if (isInitSuccess) 0 else -1)
        }
    }

    override fun setUserConfig(result: Result) {
        val userConfig = TIMUserConfig()
        // The option is applied to the config object before it is handed to TIMManager, since the
        // SDK receives the config only in the next step.
        userConfig.disableStorage()
        TIMManager.getInstance().setUserConfig(userConfig)
        result.success(0)
    }

    override fun loginStatus(result: Result) {
        // The check rests only on whether TIMManager reports a current login user; no network call
        // is made.
        val status = if (TIMManager.getInstance().loginUser == null) 3 else 1
        Log.e(tagName, "loginStatus = $status")
        result.success(status)
    }

    override fun login(args: Map<String, Any>, result: Result) {
        // args must carry "identifier" and "user_sig" as Strings, because a missing or non-String
        // value makes these casts throw before login is attempted.
        val identifier: String = args["identifier"] as String
        val userSig: String = args["user_sig"] as String

        Log.d(tagName, " login identifier : $identifier")

        TIMManager.getInstance().login(identifier, userSig, object : TIMCallBack {
            override fun onSuccess() {
                result.success(0)
            }

            override fun onError(code: Int, desc: String?) {
                Log.e(tagName, "login err identifier = $identifier" + " ,code = " + code + ", desc = " + desc)
                // Login failures are reported via success with the SDK code, so Dart tells
                // outcomes apart by comparing the value against 0.
                result.success(code)
            }
        })
    }

    override fun initMsg(roomId: String, result: Result) {
        // The group type must match the groups made by createGroup and joinGroup, so that messages
        // from sendMsg reach the same room the listener watches.
        this.conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId)
        result.success(0)
    }

    override fun createGroup(args: Map<String, Any?>, result: Result) {
        // Both values are read by unchecked casts, so args must hold Strings under "roomType" and
        // "roomId".
        val roomType: String = args["roomType"] as String
        val roomId: String = args["roomId"] as String
        val setGroupInfoParam = TIMGroupManager.CreateGroupParam(roomType, roomId)
        // roomId goes both into the constructor and into the explicit group id, so the group is
        // requested under the caller's roomId rather than one chosen by the server.
        setGroupInfoParam.setGroupId(roomId)

        TIMGroupManager.getInstance().createGroup(setGroupInfoParam, object : TIMValueCallBack<String> {
            override fun onError(code: Int, desc: String) {//创建组失败
                Log.e(tagName, "createGroup err groupId = $roomId" + " ,code = " + code + ", desc = " + desc)
                // For these two codes the listener is registered anyway while Dart still receives
                // the error code. Any other code leaves the listener unregistered.
                if (10025 == code || 10016 == code) {
                    // 这些错误码下仍监听群消息
                    TIMManager.getInstance().addMessageListener(myTIMMessageListener)
                }
                result.success(code)
            }

            override fun onSuccess(groupId: String) {//创建组成功
                Log.i(tagName, "createGroup success it : $roomId")
                // The same listener instance is registered from every successful createGroup and
                // joinGroup, as well as from the listed error cases.
                TIMManager.getInstance().addMessageListener(myTIMMessageListener)
                result.success(0)
            }
        })
    }

    /**
     * Only the group is deleted here; the listener and the stored conversation stay as they are.
     */
    override fun deleteGroup(roomId: String, result: Result) {
        TIMGroupManager.getInstance().deleteGroup(roomId, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                Log.d(tagName, "deleteGroup failed. code: $code errmsg: $desc")
                result.success(code)
            }

            override fun onSuccess() {
                Log.d(tagName, "deleteGroup success. ")
                result.success(0)
            }
        })
    }

    /**
     * Leaving the group does not remove the message listener or clear conversation.
     */
    override fun quitChatRoom(roomId: String, result: Result) {
        TIMGroupManager.getInstance().quitGroup(roomId, object : TIMCallBack {
            override fun onSuccess() {
                Log.e(tagName, "quitChatRoom success")
                result.success(0)
            }

            override fun onError(code: Int, desc: String?) {
                Log.e(tagName, "quitChatRoom err code = $code, desc = $desc")
                result.success(code)
            }
        })
    }

    override fun joinGroup(args: Map<String, Any>, result: Result) {
        // message is sent along with the join request, and both keys must hold Strings or the
        // casts throw.
        val message: String = args["message"] as String
        val roomId: String = args["roomId"] as String
        TIMGroupManager.getInstance().applyJoinGroup(roomId, message, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {   //joinGroup失败
                Log.e(tagName, "applyJoinGroup err groupId = $roomId ,code = " + code + ", desc = " + desc)
                if (6208 == code) { // 该错误码下仍监听群消息
                    TIMManager.getInstance().addMessageListener(myTIMMessageListener)
                }
                result.success(code)
            }

            override fun onSuccess() {  //joinGroup成功
                TIMManager.getInstance().addMessageListener(myTIMMessageListener)
                result.success(0)
                Log.d(tagName, " liveChatBuilder.groupId : " + roomId)
            }
        })
    }

    /**
     * The order of steps matters: the element is built and attached first, so an attach failure
     * returns -1 before the conversation is touched.
     */
    override fun sendMsg(message: String, result: Result) {
        val msg = TIMMessage()
        val elem = TIMCustomElem()

        Log.d(tagName, " old content : $message")

        // toByteArray encodes as UTF-8, and the listener decodes with String(ByteArray), which is
        // also UTF-8, so text survives the round trip. For example, "hi" becomes two bytes and
        // arrives back as "hi".
        elem.ext = message.toByteArray()

        // A nonzero return means the element was not added; the method answers -1 and returns.
        if (msg.addElement(elem) != 0) {
            Log.d(tagName, "addElement failed message : $message")
            result.success(-1)
            return
        }

        // When initMsg has not run, conversation is null, nothing is sent and result answers -1.
        conversation?.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onError(code: Int, desc: String) {
                Log.d(tagName, "send message failed. code: $code errmsg: $desc")
                result.success(code)
            }

            override fun onSuccess(timMessage: TIMMessage) {
                Log.e(tagName, "SendMsg ok")
                result.success(0)
            }
        }) ?: result.success(-1)
    }

    override fun logout(result: Result) {
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onSuccess() {
                Log.d("TIMManager", " logout onSuccess ")
                result.success(0)
            }

            override fun onError(code: Int, des: String?) {
                Log.d("TIMManager", " logout onError code : $code des : $des")
                result.success(code)
            }
        })
    }

    /**
     * Registered by createGroup and joinGroup on success and on the listed error codes. Each
     * message's elements are scanned and only custom elements are forwarded, their ext bytes
     * decoded as a String and sent to Dart as "onNewMessage". Exceptions are caught for each element
     * so one bad message cannot drop the rest of the batch. Returns true for every batch.
     */
    private val myTIMMessageListener = object : TIMMessageListener {
        override fun onNewMessages(messages: MutableList<TIMMessage>?): Boolean {
            try {
                messages?.forEach { tmMsg ->
                    for (i in 0 until tmMsg.elementCount) try {
                        val element = tmMsg.getElement(i)
                        // Both the class check and the element type must pass, so an element with
                        // any other type is skipped without an error.
                        if (element is TIMCustomElem && element.type == TIMElemType.Custom) {
                            val customMessage = String(element.ext)
                            channel?.invokeMethod("onNewMessage", customMessage)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The same value is returned whether or not an exception was caught while processing
            // the batch.
            return true
        }
    }
}
