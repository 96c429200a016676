package com.alrovo.fluttergift.views

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen size in pixels; without an activity, the system's display metrics.
 */
object ScreenUtils {
    fun getScreenWidth(activity: Activity?): Int = metrics(activity).widthPixels

    fun getScreenHeight(activity: Activity?): Int = metrics(activity).heightPixels

    /**
     * System resources carry no app-specific configuration. Results can differ from an activity's
     * own metrics.
     */
    private fun metrics(activity: Activity?): DisplayMetrics =
        (activity?.resources ?: Resources.getSystem()).displayMetrics
}
