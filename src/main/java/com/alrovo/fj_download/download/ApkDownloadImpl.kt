/*
 * Implements IApkDownload by forwarding the same three arguments straight to
 * DownloadManager.downloadApk.
 */
package com.alrovo.fj_download.download

import android.content.Context

class ApkDownloadImpl : IApkDownload {
    override fun download(context: Context, version: String, apkUrl: String) {
        DownloadManager.downloadApk(context, version, apkUrl)
    }
}
