/*
 * Opens the Udesk customer-service chat from maps sent by Dart. It registers the organization
 * credentials with the SDK, then collects the customer token, nickname, avatar URL and first
 * custom-field value. It builds a UdeskConfig from these values and enters the chat under the
 * token.
 */
package com.example.udesk_plugin

import android.content.Context
import cn.udesk.UdeskSDKManager
import cn.udesk.callback.ITxtMessageWebonCliclk
import cn.udesk.config.UdeskConfig

class UdeskInitImpl : IUdeskInit {
    override fun showUdeskView(
        context: Context,
        organization: HashMap<String, String>?,
        customer: HashMap<String, String>?,
        config: HashMap<String, String>?,
        style: HashMap<String, String>?,
        customerFields: ArrayList<Map<String, String>>?
    ) {
        // 设置企业ID，APP KEY，APP ID
        organization?.run {
            // If any of the three keys is missing, IllegalStateException is thrown; if the
            // organization map is null, initApiKey is skipped.
            val domain = this["domain"] ?: throw IllegalStateException("")
            val appKey = this["appKey"] ?: throw IllegalStateException("")
            val appId = this["appId"] ?: throw IllegalStateException("")
            UdeskSDKManager.getInstance().initApiKey(context, domain, appKey, appId)
        }
        // 配置用户和扩展字段
        var sdkToken = ""
        // These defaults remain when the matching map is null; age stays "1.0.1" unless
        // customerFields has at least one entry.
        var nickName = ""
        var age = "1.0.1"
        customer?.run {
            sdkToken = this["sdkToken"] ?: throw IllegalStateException("")
            nickName = this["nickName"] ?: throw IllegalStateException("")
            if (this["sdkToken"] == null) {
                throw IllegalStateException("")
            }
        }
        var customerImageUrl = ""
        style?.run {
            // A style map without "customerImageUrl" throws, but a null style map leaves the
            // avatar URL empty.
            customerImageUrl = this["customerImageUrl"] ?: throw IllegalStateException("")
        }

        customerFields?.run {
            if (this.size > 0) {
                // Only the first entry's "fieldValue" is read: [{fieldValue: "30"}, {fieldValue:
                // "40"}] sets age to "30".
                age = this[0]["fieldValue"] ?: throw IllegalStateException("")
            }
        }

        //用户信息：用户昵称
        val info = HashMap<String, String>()
        info["sdk_token"] = sdkToken
        info["nick_name"] = nickName

        //自定义用户字段：用户年龄
        val udeskTextField = HashMap<String, String>()
        // 设置 id 和 年龄
        udeskTextField["TextField_84452"] = sdkToken
        // sdkToken is sent twice, as the sdk_token user info and as a custom text field next to
        // age.
        udeskTextField["TextField_84462"] = age

        //自定义UI
        val udeskConfig = UdeskConfig.Builder()
            //设置用户
            .setDefaultUserInfo(info)
            //设置用户自定义字段
            .setDefinedUserTextField(udeskTextField)
            //换成成自己的头像
            .setCustomerUrl(customerImageUrl)
            //设置头布局的背景
            .setUdeskTitlebarBgResId(R.color.white).setTxtMessageClick(object :
                ITxtMessageWebonCliclk {
                override fun txtMsgOnclick(content: String?) {
                }
            })
            .build()
        // The chat opens under the token from customer, or an empty string when customer was null.
        UdeskSDKManager.getInstance().entryChat(context, udeskConfig, sdkToken)
    }

    override fun registerDeviceToken() {
    }

    override fun setupCustomerOnline() {
    }

    override fun setupCustomerOffline() {
    }

    override fun startUdeskPush() {
    }

    override fun logoutUdesk() {
    }


    override fun endUdeskPush() {
    }
}
