/*
 * A started service reads a download URL and a version from its start intent and fetches the file
 * with FileDownloader into the app's files directory. On completion, if an activity is still
 * alive, it passes the file path to InstallUtils.installApk; otherwise it parks the path in
 * InstallUtils.APK_URL. Each start stops itself by its own startId once its download ends, fails
 * or turns out to have no URL.
 */
package com.alrovo.fj_download.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import com.alrovo.fj_download.FjDownloadPlugin
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

/**
 * Downloads the APK that DownloadManager asks for and opens its install prompt when done.
 */
class DownloadApkService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other action, including a null intent, is ignored. START_NOT_STICKY keeps the system
        // from recreating the service after it is killed.
        if (intent?.action != "download_start") return START_NOT_STICKY
        val apkUrl = intent.getStringExtra(DownloadManager.DOWNLOAD_URL)
        val version = intent.getStringExtra(DownloadManager.APK_VERSION)
        if (TextUtils.isEmpty(apkUrl)) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // A null version gives alrovo_.apk. The same version always maps to the same path: for
        // example, version 2.1 writes filesDir/alrovo_2.1.apk.
        val path = File(filesDir, "alrovo_${version ?: ""}.apk").absolutePath
        FileDownloader.getImpl().create(apkUrl).setPath(path).setListener(object : FileDownloadSampleListener() {
            override fun completed(task: BaseDownloadTask) {
                // The last started activity, if any has started yet (the lateinit throws until then)
                // and it is not gone.
                val activity = runCatching { FjDownloadPlugin.activity }.getOrNull()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    InstallUtils.installApk(activity, task.targetFilePath)
                } else {
                    InstallUtils.APK_URL = task.targetFilePath
                }
                stopSelf(startId)
            }

            override fun error(task: BaseDownloadTask, e: Throwable) {
                Log.e("DownloadApkService", "download failed: $apkUrl", e)
                stopSelf(startId)
            }
        }).start()
        return START_NOT_STICKY
    }
}
