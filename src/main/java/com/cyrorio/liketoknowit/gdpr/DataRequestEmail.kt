/*
 * Shared sender for the GDPR mail requests. It builds an ACTION_SENDTO mailto intent to
 * PRIVACY_EMAIL with the caller's subject and body and starts it. When no mail app can take the
 * intent, it logs a warning instead of failing.
 */
package com.cyrorio.liketoknowit.gdpr

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/**
 * Opens the user's mail app with a GDPR request to the privacy team, the fallback when the data
 * request service does not take the request.
 */
internal object DataRequestEmail {
    const val PRIVACY_EMAIL = "privacy@support.example"

    fun send(context: Context, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(PRIVACY_EMAIL))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            // Needed when the caller passes a non-Activity context, such as the application.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No mail app for the data request")
        }
    }
}
