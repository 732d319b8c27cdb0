/*
 * Launches a URI in a Custom Tab with the page title shown. When launching throws
 * ActivityNotFoundException because no app can handle it, the URI goes to the given fallback
 * instead.
 */
package com.cyrorio.liketoknowit.utilities.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** Opens web pages in a Custom Tab, or hands them to a [CustomTabFallback] when none can show. */
object CustomTabActivityHelper {

    /** What opens a page when no browser supports Custom Tabs. */
    interface CustomTabFallback {
        fun openUri(activity: Activity, uri: Uri, title: String?)
    }

    @JvmStatic
    fun openCustomTab(activity: Activity?, uri: Uri, title: String?, fallback: CustomTabFallback?) {
        // Without an activity nothing opens, and the fallback is not called either.
        if (activity == null) return
        try {
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(activity, uri)
        } catch (e: ActivityNotFoundException) {
            // A null fallback means the failure is dropped silently.
            fallback?.openUri(activity, uri, title)
        }
    }
}
