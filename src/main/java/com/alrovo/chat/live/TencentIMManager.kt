/*
 * Initializes the Tencent IM SDK in the app's main process only and reports whether initialization
 * succeeded.
 */
package com.alrovo.chat.live

import android.content.Context
import android.os.Environment
import android.util.Log

import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.session.SessionWrapper

class TencentIMManager {

    companion object{
        fun init(context: Context,appId : Int): Boolean {
            // Other processes return false without touching TIMManager, so false means either "not
            // the main process" or a failed SDK init.
            val isMainProc = SessionWrapper.isMainProcess(context.applicationContext)
            if (isMainProc) {
                // Console log printing is turned off. SDK logs are written to a justfortest folder
                // under external storage and are also passed to TencentIMLogListener.
                val config = TIMSdkConfig(appId).enableLogPrint(false).setLogLevel(6)
                    .setLogPath(Environment.getExternalStorageDirectory().path + "/justfortest/")
                    .setLogListener(TencentIMLogListener)
                val timManager = TIMManager.getInstance()
                Log.d("TIMManager", " TIM Version : " + timManager.version)
                return TIMManager.getInstance().init(context.applicationContext, config)
            } else {
                return false
            }
        }
    }
}
