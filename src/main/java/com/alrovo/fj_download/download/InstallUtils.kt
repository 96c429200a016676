package com.alrovo.fj_download.download

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

class InstallUtils {
    companion object {
        /**
         * Path of a downloaded APK waiting for an activity; installed and cleared on the next resume.
         */
        var APK_URL = ""

        /**
         * Opens the install prompt for the APK file at apkUrl, shared through AlroVoDownloadProvider.
         */
        fun installApk(activity: Activity?, apkUrl: String?) {
            // A null activity or an empty path does nothing, with no prompt and no error.
            if (activity == null || TextUtils.isEmpty(apkUrl)) return
            // The authority must equal the one the FileProvider declares. getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(apkUrl!!))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // The installer reads the APK through the content URI, so it needs this read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        }

        /**
         * Opens the app's page in the app store; works from the application context.
         */
        fun directToAppStore(context: Context) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
            // NEW_TASK is required to start an activity from a context that is not an activity,
            // such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.w("InstallUtils", "no app store: $e")
            }
        }
    }
}
