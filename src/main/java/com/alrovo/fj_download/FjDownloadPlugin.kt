/*
 * Connects a Flutter method channel named fj_download to APK download and install. init must run
 * first: it stores the context, registers one shared lifecycle-callbacks object on the
 * application, initializes FileDownloader and sets the plugin as channel handler. A downloadApk
 * call only starts DownloadApkService through DownloadManager. Installing happens later in one of
 * two places: when an activity resumes while InstallUtils.APK_URL is non-empty, or in
 * onActivityResult for request code 1, which installs through the last started activity kept in
 * the companion.
 */
package com.alrovo.fj_download

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.alrovo.fj_download.download.DownloadManager
import com.alrovo.fj_download.download.InstallUtils
import com.liulishuo.filedownloader.FileDownloader

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class FjDownloadPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        init(flutterPluginBinding.applicationContext,flutterPluginBinding.flutterEngine.dartExecutor,this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("FjDownloadPlugin", " call.method : ${call.method}")
        when (call.method) {
            "downloadApk" -> {
                // A null arguments value leaves apkUrl and version null, and they go on as null
                // extras; arguments of any other type make this cast throw ClassCastException.
                val argsMap = call.arguments as HashMap<*, *>?
                val apkUrl = argsMap?.get("apkUrl") as String?
                val version = argsMap?.get("version") as String?
                DownloadManager.downloadApk(context, version, apkUrl)
                // startService does not wait for the service, so Dart gets null as soon as the
                // start is requested, not when the download ends.
                result.success(null)
            }
            "gotoFeedback" -> {
                InstallUtils.directToAppStore(context)
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }


    /**
     * Removes the same shared activityCallbacks object that init registered, so registration and
     * removal refer to one instance.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        (binding.applicationContext as Application).unregisterActivityLifecycleCallbacks(activityCallbacks)
    }


    class ActivityCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        /**
         * Keeps the most recently started activity in the companion, and MyActivityResultListener
         * installs through it, so one must have started before a result arrives.
         */
        override fun onActivityStarted(activity: Activity?) {
            activity?.let {
                FjDownloadPlugin.activity = activity
            }
        }

        /**
         * A pending APK is installed on the next activity resume, and clearing APK_URL afterwards
         * gives each pending URL one install attempt rather than one per resume.
         */
        override fun onActivityResumed(activity: Activity?) {
            if (!TextUtils.isEmpty(InstallUtils.APK_URL)) {
                InstallUtils.installApk(activity, InstallUtils.APK_URL)
                InstallUtils.APK_URL = ""
            }
        }

        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityStopped(activity: Activity?) {

        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Each attach, and each reattach after a configuration change, adds a fresh listener
        // instance to the binding.
        binding.addActivityResultListener(MyActivityResultListener())
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        binding.addActivityResultListener(MyActivityResultListener())
    }

    override fun onDetachedFromActivity() {
    }

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            registrar.addActivityResultListener(MyActivityResultListener())
            // Entry point for the older registrar embedding: it adds the result listener itself,
            // then runs the same init with the active context and a new plugin.
            init(registrar.activeContext(),registrar.messenger(),FjDownloadPlugin())
        }

        /**
         * lateinit, so reading it before any activity has started throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var activity: Activity
        private lateinit var context:Context
        private val activityCallbacks = ActivityCallbacks()
        fun init(context: Context,messenger: BinaryMessenger,plugin: FjDownloadPlugin){
            FjDownloadPlugin.context=context
            // The one set of lifecycle callbacks is registered on each engine attach and
            // unregistered on its detach.
            registerActivityCallbacks(FjDownloadPlugin.context.applicationContext)
            FileDownloader.init(FjDownloadPlugin.context)
            val channel = MethodChannel(messenger, "fj_download")
            channel.setMethodCallHandler(plugin)
        }

        // Registers lifecycle callbacks that keep track of the current activity
        private fun registerActivityCallbacks(application: Context?) {
            (application as Application?)?.registerActivityLifecycleCallbacks(activityCallbacks)
        }
    }

    class MyActivityResultListener internal constructor() : PluginRegistry.ActivityResultListener {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Only request code 1 with RESULT_OK installs; only request code 1 is reported as
            // handled.
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without data is still reported as handled, and nothing is
                    // installed.
                    if (data == null) return true
                    val apkUrl = data.getStringExtra("apkUrl")
                    InstallUtils.installApk(activity, apkUrl)
                }
            }
            return requestCode == 1
        }
    }
}
