/*
 * Declares one operation: download an APK given a context, version and URL.
 */
package com.alrovo.fj_download.download

import android.content.Context

interface IApkDownload{
    fun download(context: Context,version:String,apkUrl:String)
}
