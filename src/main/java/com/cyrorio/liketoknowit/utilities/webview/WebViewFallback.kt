/*
 * Fallback that sends a plain ACTION_VIEW intent for the page; the title parameter is not used.
 */
package com.cyrorio.liketoknowit.utilities.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/** Opens the page with any app that handles a VIEW intent for it. */
class WebViewFallback : CustomTabActivityHelper.CustomTabFallback {
    override fun openUri(activity: Activity, uri: Uri, title: String?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // When no app can view the URI, it is only logged as a warning, so nothing visible
            // happens for the user.
            Timber.w(e, "No app can open %s", uri)
        }
    }
}
