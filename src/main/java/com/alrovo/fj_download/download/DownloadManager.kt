/*
 * Starts DownloadApkService with action download_start, putting the URL and version under
 * DOWNLOAD_URL and APK_VERSION; null values become null extras, and the call returns once the
 * start is requested.
 */
package com.alrovo.fj_download.download

import android.content.Context
import android.content.Intent

class DownloadManager {
    companion object {
        const val DOWNLOAD_URL = "download_url"
        const val APK_VERSION = "apk_version"

        fun downloadApk(context: Context, version: String?, apkUrl: String?) {
            val intent = Intent(context, DownloadApkService::class.java)
            intent.action = "download_start"
            intent.putExtra(DOWNLOAD_URL, apkUrl)
            intent.putExtra(APK_VERSION, version)
            context.startService(intent)
        }
    }

}
