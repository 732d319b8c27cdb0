/*
 * Both entry points resolve a Context and a user id, then hand off to send. send reads the app
 * version, builds a body with the version, device and user id, and starts an ACTION_SENDTO mailto
 * intent addressed to one support inbox. A missing mail app is logged rather than thrown.
 */
package com.cyrorio.liketoknowit.feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import timber.log.Timber

/**
 * Opens the user's mail app with a feedback e-mail to the support team, its body prefilled with
 * the app version, the device and the user's id so support can find the account.
 */
object Feedback {
    const val SUPPORT_EMAIL = "support@support.example"
    const val CREATOR_SUPPORT_EMAIL = "creators@support.example"

    /** Feedback from a shopper. */
    fun sendEmail(user: User, context: Context?, activity: Activity?) {
        // An Activity is preferred over the plain context; with neither, the call does nothing.
        val ctx = activity ?: context ?: return
        send(ctx, SUPPORT_EMAIL, ctx.getString(R.string.app_name) + " feedback", user.userId)
    }

    /** Feedback from a creator, to the creator support team; needs a signed-in user. */
    fun sendPublisherEmail(context: Context) {
        // With no current user nothing is sent.
        val userId = User.currentUser?.userId ?: return
        send(context, CREATOR_SUPPORT_EMAIL, context.getString(R.string.app_name) + " creator feedback", userId)
    }

    private fun send(context: Context, to: String, subject: String, userId: String) {
        // Any exception from the package lookup leaves versionName null, which shows as an empty
        // App value.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // The body starts with blank lines so the user's own text goes above the "----" separator
        // and the diagnostics.
        val body = "\n\n\n----\nApp: ${versionName.orEmpty()}\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\nUser: $userId"
        // The bare mailto: URI limits the handlers to mail apps; the recipient comes from
        // EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No mail app for the feedback e-mail")
        }
    }
}
