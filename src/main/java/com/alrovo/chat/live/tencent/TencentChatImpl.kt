/*
 * Connects the app to one live-chat group through the Tencent IM SDK, sends custom JSON messages
 * into it and routes incoming custom messages back to the caller. createChatGroup or joinChatRoom
 * registers the shared message listener, logs in if nobody is logged in, then creates or joins the
 * group named by liveChatBuilder.groupId; success (or a tolerated error code) stores the group
 * conversation through getConversation. sendMsg needs that conversation and tags each request with
 * a sequence number kept in messageCallbackMap, so a reply carrying the same reqId reaches the
 * listener that asked. closeChatRoom reverses the setup by dropping the conversation, leaving or
 * deleting the group, clearing pending listeners and unregistering the message listener.
 */
package com.alrovo.chat.live.tencent

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.alrovo.chat.live.LiveChatBuilder
import com.alrovo.chat.live.interfaces.ITencentLiveChat
import com.alrovo.chat.live.interfaces.OnMessageRequestListener
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupMemberResult
import org.json.JSONException
import org.json.JSONObject

/**
 * All connection results go to liveChatBuilder.onConnectStatesListener and all unsolicited
 * messages to liveChatBuilder.onMessageListener, so the builder must be filled in before any
 * method here is called.
 */
class TencentChatImpl(private val liveChatBuilder: LiveChatBuilder) : ITencentLiveChat {
    private val tagName = "TencentChatImpl"
    /**
     * Null until a create or join succeeds, and null again after closeChatRoom; sendMsg checks it
     * on every call.
     */
    private var conversation: TIMConversation? = null
    private val messageDecodeImpl = MessageDecodeImpl()

    //当前callback编号
    private var callbackSeq = 0
    /**
     * Keys are reqId values taken from callbackSeq, which is incremented before use, so the first
     * key is 1. An entry leaves the map when a reply with that reqId arrives, when sendMsg finds
     * no conversation, or when closeChatRoom clears everything.
     */
    private val messageCallbackMap =
        SparseArray<OnMessageRequestListener>() //当前正在监听的消息回调

    /**
     * Logs in first only when the SDK reports no logged-in user; otherwise it goes straight to
     * createGroup. A login failure is reported as "login_<code>_<desc>", and for code 6208 the
     * whole method runs again, which registers the listener again before retrying the login.
     */
    override fun createChatGroup() {
        Log.e(tagName, "createChatGroup liveChatBuilder.userSigId : " + liveChatBuilder.userSigId)
        TIMManager.getInstance().addMessageListener(myTIMMessageListener)
        if (TIMManager.getInstance().loginUser == null) {
            TIMManager.getInstance()
                    .login(liveChatBuilder.userId,
                            liveChatBuilder.userSigId, object : TIMCallBack {
                        override fun onSuccess() {
                            Log.d(tagName, "用户登录成功" + " liveChatBuilder.groupId : " + liveChatBuilder.groupId + " ")
                            createGroup()
                        }

                        override fun onError(code: Int, desc: String?) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            Log.d(tagName, "用户登录失败" + " code : " + code + " , des : " + desc)
                            val errorMessage = "login_" + code + "_" + desc
                            liveChatBuilder.onConnectStatesListener?.onError(errorMessage)

                            if (code == 6208) {
                                createChatGroup()
                            }
                        }
                    })
        } else {
            createGroup()
        }
    }

    /**
     * Does nothing when groupId is null, so no success or error reaches onConnectStatesListener in
     * that case.
     */
    private fun createGroup(){
        liveChatBuilder.groupId?.let {
            // The groupId serves both as the group name passed to the constructor and as the
            // explicit group id.
            val param = TIMGroupManager.CreateGroupParam("AVChatRoom", it)
            param.groupId = it
            TIMGroupManager.getInstance().createGroup(param, object : TIMValueCallBack<String> {
                override fun onError(code: Int, desc: String) {
                    Log.e(tagName, "createGroup err" + " groupId = " + it + " ," + "code = " + code + ", desc = " + desc)
                    // Codes 10025 and 10016 are handled like a success: the conversation is stored
                    // and onConnectSuccess fires. Any other code is reported as
                    // "createGroup_<code>_<desc>".
                    if (10025 == code || 10016 == code) {
                        getConversation(it)
                        liveChatBuilder.onConnectStatesListener?.onConnectSuccess()
                    } else {
                        val errorMessage = "createGroup_" + code + "_" + desc
                        liveChatBuilder.onConnectStatesListener?.onError(errorMessage)
                    }
                }

                override fun onSuccess(s: String) {
                    Log.i(tagName, "createGroup success it : " + it)
                    getConversation(it)
                    liveChatBuilder.onConnectStatesListener?.onConnectSuccess()
                    Log.d(tagName, " liveChatBuilder.groupId : " + it)
                }
            })
        }
    }

    /**
     * With a null groupId only the message listener is registered. When a user is already logged
     * in, the join goes straight to applyJoinGroup.
     */
    override fun joinChatRoom() {
        Log.e(tagName, "joinChatRoom liveChatBuilder.userSigId : " + liveChatBuilder.userSigId)
        TIMManager.getInstance().addMessageListener(myTIMMessageListener)
        liveChatBuilder.groupId?.let {
            if (TIMManager.getInstance().loginUser == null) {
                TIMManager.getInstance()
                        .login(liveChatBuilder.userId,
                                liveChatBuilder.userSigId, object : MyTIMCallBack(it) {
                            override fun onSuccess() {
                                Log.d(tagName, "用户登录成功" + liveChatBuilder.isAudience)
                                // This throws if isAudience is null. Audience members and others
                                // join the group, as on the logged-in path.
                                if(liveChatBuilder.isAudience!!){
                                    applyJoinGroup(liveChatBuilder.groupId)
                                }else{
                                    // For a non-audience user the join starts only when roomId,
                                    // which comes from MyTIMCallBack, still equals the current
                                    // groupId.
                                    if (roomId == liveChatBuilder.groupId) {
                                        applyJoinGroup(roomId)
                                    }
                                }
                            }

                            override fun onError(code: Int, desc: String) {
                                // MyTIMCallBack's own onError runs before the error is reported
                                // here. Code 6208 restarts joinChatRoom from the top.
                                super.onError(code, desc)
                                //错误码code和错误描述desc，可用于定位请求失败原因
                                Log.d(tagName, "用户登录失败" + " code : " + code + " , des : " + desc)
                                val errorMessage = "login_" + code + "_" + desc
                                liveChatBuilder.onConnectStatesListener?.onError(errorMessage)

                                if (code == 6208) {
                                    joinChatRoom()
                                }
                            }
                        })
            } else {
                applyJoinGroup(liveChatBuilder.groupId)
            }
        }
    }

    /**
     * roomId is used only for comparison; the request always uses the groupId read at call time.
     * Example: called with "A" while groupId is "A", then groupId becomes "B" before the reply
     * arrives; neither callback matches, so no conversation is stored and no status is reported.
     */
    private fun applyJoinGroup(roomId: String?) {
        liveChatBuilder.groupId?.let {
            TIMGroupManager.getInstance().applyJoinGroup(it, "", object : TIMCallBack{
                override fun onSuccess() {
                    if(roomId == liveChatBuilder.groupId){
                        Log.i(tagName, " MyTIMCallBack applyJoinGroup success " + liveChatBuilder.groupId)
                        getConversation(it)
                        liveChatBuilder.onConnectStatesListener?.onConnectSuccess()
                    }
                    Log.d(tagName, " liveChatBuilder.groupId : " + it)
                }

                override fun onError(code: Int, desc: String) {
                    Log.e(tagName, "applyJoinGroup err" + " groupId = " + it + " ," + "code = " + code + ", desc = " + desc)
                    if(roomId == liveChatBuilder.groupId) {
                        // Codes 10013 and 10016 are handled like a successful join. Other codes
                        // are reported as "joinGroup_<code>_<desc>", but only while roomId still
                        // matches.
                        if (10013 == code || 10016 == code) {
                            Log.i(tagName, " MyTIMCallBack onError 10013")
                            getConversation(it)
                            liveChatBuilder.onConnectStatesListener?.onConnectSuccess()
                        } else {
                            val errorMessage = "joinGroup_" + code + "_" + desc
                            liveChatBuilder.onConnectStatesListener?.onError(errorMessage)
                        }
                    }
                }
            })
        }
    }

    @Throws(JSONException::class)
    override fun sendMsg(code: String, content: String, onMessageRequestListener: OnMessageRequestListener) {
        messageCallbackMap.put(++callbackSeq, onMessageRequestListener)
        val msg = TIMMessage()
        val elem = TIMCustomElem()
        Log.d(tagName, " old content : $content")
        val body:JSONObject = if(TextUtils.isEmpty(content)) JSONObject("{}") else  JSONObject(content)
        body.put("reqId", callbackSeq)
        Log.d(tagName, " new content : $body")
        val msgJson = JSONObject()
        msgJson.put("code", code)
        msgJson.put("body", body.toString())
        val sendMsgContent = msgJson.toString()
        Log.d(tagName, " sendMsgContent : $sendMsgContent")
        // The custom element's ext holds the UTF-8 bytes of the JSON; incoming ones are read back
        // through messageDecodeImpl.decode.
        elem.ext = sendMsgContent.toByteArray(Charsets.UTF_8)
        if (msg.addElement(elem) != 0) {
            Log.d(tagName, "addElement failed")
            return
        }

        // When conversation is still null (no group joined yet, or after closeChatRoom), nothing is
        // sent: the listener is dropped from the map and gets onError at once.
        conversation?.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onError(code: Int, desc: String) {
                Log.d(tagName, "send message failed. code: $code errmsg: $desc")
                val errorMessage = "sendMessage_" + code + "_" + desc
                onMessageRequestListener.onError(Throwable(errorMessage))
            }

            // Delivery success only logs. The listener's onSuccess comes later, from the incoming
            // listener, when a message with the same reqId arrives.
            override fun onSuccess(timMessage: TIMMessage) {
                Log.e(tagName, "SendMsg ok")
            }
        }) ?: run {
            messageCallbackMap.remove(callbackSeq)
            onMessageRequestListener.onError(Throwable("sendMessage_no_conversation"))
        }
    }

    /**
     * Each element is parsed in its own try block, so one bad element does not stop the rest of
     * the message list. Only custom elements whose decoded JSON has a roomId equal to the current
     * groupId and has both "code" and "data" are delivered; the lambda returns true in every case.
     */
    private val myTIMMessageListener = TIMMessageListener { list ->
        try {
            if (list != null) {
                for (timMessage in list) {
                    for (i in 0 until timMessage.elementCount) try {
                        val elem = timMessage.getElement(i)
                        //获取当前元素的类型
                        if (elem is TIMCustomElem) {
                            Log.d(tagName, "=============new message=============")
                            val result = messageDecodeImpl.decode(elem)
                            Log.d(tagName, " result : $result")
                            val json = JSONObject(result)
                            // A message with a missing or different roomId is only logged.
                            if (json.has("roomId") && json.getString("roomId") == liveChatBuilder.groupId) {
                                val hasCode = json.has("code")
                                val hasData = json.has("data")
                                if (hasCode && hasData) {
                                    val code = json.getString("code")
                                    Log.d(tagName, " result code : $code")
                                    var payload = json.getString("data")
                                    var decodeCode = code
                                    // A "req" message wraps the real one: data
                                    // {"message":"gift","data":"x"} yields decodeCode "gift" and
                                    // payload "x". If the inner JSON has no "data", code stays
                                    // "req" and the payload is the whole inner string. A missing
                                    // "message" throws and skips the element.
                                    if(code == "req"){
                                        //解包
                                        val newJson = JSONObject(payload)
                                        if(newJson.has("data")){
                                            payload = newJson.getString("data")
                                            decodeCode = newJson.getString("message")
                                        }
                                    }
                                    Log.d(tagName, " result payload : $payload")
                                    //判断是否有对方的userId，如果有，那么只提交给本人
                                    val hasToUserId = json.has("toUserId")
                                    // A message with a reqId goes only to the listener waiting for
                                    // it and never to onMessageListener. A reqId of 0 or below, or
                                    // one with no waiting listener, is dropped.
                                    if (json.has("reqId")) {
                                        val reqId = json.getInt("reqId")
                                        if (reqId > 0) {
                                            val messageListener = messageCallbackMap.get(reqId)
                                            if(messageListener != null){
                                                messageListener.onSuccess(decodeCode, payload)
                                                messageCallbackMap.remove(reqId)
                                            }
                                        }
                                    } else {
                                        if (hasToUserId) {
                                            val toUserId = json.getString("toUserId")
                                            // A toUserId of "0" is delivered to every user, just
                                            // like a message that has no toUserId.
                                            if (toUserId == liveChatBuilder.userId || toUserId == "0") {
                                                liveChatBuilder.onMessageListener?.onSuccess(decodeCode, payload)
                                            }
                                        } else {
                                            liveChatBuilder.onMessageListener?.onSuccess(decodeCode, payload)
                                        }
                                        Log.d(tagName, " liveChatBuilder.onMessageListener " + liveChatBuilder.onMessageListener)
                                    }
                                }
                            } else {
                                Log.d(tagName, " 返回的数据类型不匹配")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        true
    }

    /**
     * Only the outcome is logged; no listener is told whether the quit succeeded.
     */
    override fun quitChatRoom() {
        liveChatBuilder.groupId?.let {
            TIMGroupManager.getInstance().quitGroup(
                    it,
                    object : TIMCallBack {
                        //接口返回了2个参数，成功回调和失败回调。
                        override fun onSuccess() {     //成功
                            Log.e(tagName, "quitChatRoom success")
                        }

                        override fun onError(code: Int, desc: String?) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            Log.e(tagName, "quitChatRoom err code = " + code + ", desc = " + desc)
                        }
                    })
        }
    }

    /**
     * The outcome for each member is only logged, and no builder listener is called.
     */
    override fun deleteGroupMember() {
        liveChatBuilder.groupId?.let {
            val users = ArrayList<String>()
            users.add("user_id")
            val param = TIMGroupManager.DeleteMemberParam(it, users)//可同时删除多个用户
            param.reason = "some reason"
            TIMGroupManager.getInstance().deleteGroupMember(param, object : TIMValueCallBack<List<TIMGroupMemberResult>> {
                override fun onError(code: Int, desc: String) {
                    Log.e(tagName, "deleteGroupMember onErr. code: $code errmsg: $desc")
                }

                override fun onSuccess(results: List<TIMGroupMemberResult>) {
                    for (result in results) {
                        Log.d(tagName, "result: " + result.result + " user: " + result.user)
                    }
                }

            })
        }
    }

    /**
     * As with quitChatRoom, success and failure are only logged.
     */
    override fun deleteGroup() {
        liveChatBuilder.groupId?.let {
            TIMGroupManager.getInstance().deleteGroup(it, object : TIMCallBack {
                override fun onError(code: Int, desc: String) {
                    Log.d(tagName, "deleteGroup failed. code: $code errmsg: $desc")
                }

                override fun onSuccess() {
                    Log.d(tagName, "deleteGroup success. ")
                }
            })
        }
    }

    /**
     * Replaces any earlier conversation, so after a second create or join sendMsg uses the newest
     * group.
     */
    private fun getConversation(groupId: String) {
        conversation = TIMManager.getInstance().getConversation(
            TIMConversationType.Group, groupId
        )
    }

    /**
     * Like the non-audience check in joinChatRoom, isAudience must be non-null here or the call
     * throws before anything is cleaned up except the conversation. Audience members leave the
     * group, and everyone else deletes it.
     */
    override fun closeChatRoom() {
        Log.d(tagName, " closeChatRoom. ")
        // The conversation is cleared first so later sendMsg calls send nothing and report onError.
        // Any pending send listeners are dropped without a callback when the map is cleared.
        conversation = null
        if (liveChatBuilder.isAudience!!) {
            quitChatRoom()
        } else {
            deleteGroup()
        }
        messageCallbackMap.clear()
        // The listener is removed last, so messages that arrive during the quit or delete are
        // still parsed. With the map already empty, such replies find no waiting listener.
        TIMManager.getInstance().removeMessageListener(myTIMMessageListener)
    }
}
