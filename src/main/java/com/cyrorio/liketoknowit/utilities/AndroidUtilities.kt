/*
 * Small device helpers: the Android release, conversion from dp to pixels, the app's install time,
 * and opening a web link in a Custom Tab or in another app.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import com.cyrorio.liketoknowit.utilities.webview.CustomTabActivityHelper
import com.cyrorio.liketoknowit.utilities.webview.WebViewFallback
import timber.log.Timber

object AndroidUtilities {

    /** The Android release of this device, e.g. "14". */
    @JvmStatic
    val androidVersion: String = Build.VERSION.RELEASE ?: ""

    /** [value] dp in whole pixels (callers set margins and compare heights with it). */
    @JvmStatic
    fun dp(value: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    /**
     * Goes through the Float version, so the result is truncated, not rounded: 10 dp at density
     * 2.75 is 27.5, returned as 27.
     */
    @JvmStatic
    fun dp(value: Int, context: Context): Int = dp(value.toFloat(), context)

    /** The time this app was first installed, in epoch millis, or 0 when unknown. */
    @JvmStatic
    fun getInstallDate(context: Context): Long = try {
        // Flags 0 asks for no extra package details; only firstInstallTime is read.
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.w(e)
        0L
    }

    /**
     * Opens [viewUrl] in a Custom Tab (titled [viewTitle]) from an Activity, or with a VIEW intent
     * from any other context.
     */
    @JvmStatic
    fun launchUrl(viewUrl: String?, viewTitle: String?, context: Context) {
        // A null, empty or blank link does nothing and logs nothing.
        if (viewUrl.isNullOrBlank()) return
        val uri = Uri.parse(viewUrl)
        if (context is Activity) {
            CustomTabActivityHelper.openCustomTab(context, uri, viewTitle, WebViewFallback())
        } else {
            try {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; when no app can handle the link, the exception is only
                // logged.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                Timber.w(e, "No app can open %s", viewUrl)
            }
        }
    }
}
