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
 * Opens the user's mail app with a feedback e-mail to the team, carrying the app version, the
 * device and the account it is sent from.
 */
object Feedback {
    const val FEEDBACK_EMAIL = "feedback@support.example"

    /** Feedback of a shopper, from the account settings. */
    fun sendEmail(user: User, context: Context?, activity: Activity?) {
        val ctx = activity ?: context ?: return
        send(ctx, user)
    }

    /** Feedback of a creator, from the creator menu; the signed-in user sends it. */
    fun sendPublisherEmail(context: Context?) {
        val ctx = context ?: return
        send(ctx, User.currentUser)
    }

    private fun send(context: Context, user: User?) {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val body = buildString {
            append("\n\n")
            append("App version: ").append(version ?: "").append('\n')
            append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            append(" (Android ").append(Build.VERSION.RELEASE).append(")\n")
            user?.rsAccountId?.let { append("Account: ").append(it).append('\n') }
        }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(FEEDBACK_EMAIL))
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.send_feedback))
            putExtra(Intent.EXTRA_TEXT, body)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No mail app for the feedback e-mail")
        }
    }
}
