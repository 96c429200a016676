/*
 * A no-op TIMCallBack that carries a roomId for subclasses, which override onError or onSuccess.
 */
package com.alrovo.chat.live.tencent

import com.tencent.imsdk.TIMCallBack

open class MyTIMCallBack(val roomId: String) : TIMCallBack {

    override fun onError(code: Int, desc: String) {
    }

    override fun onSuccess() {
    }
}
