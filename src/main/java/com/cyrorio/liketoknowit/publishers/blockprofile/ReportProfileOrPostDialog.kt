/*
 * Builds a dialog with a free-text field. On send, reportIntent builds a plain-text share intent
 * from the creator's id, the LTK id for a post, and the typed text. The intent is shown through a
 * chooser titled like the dialog.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Lets the user report a creator's profile or post: they describe the problem, and the report
 * (what is reported, its ids and the description) is handed to a mail or messaging app of their
 * choice.
 */
object ReportProfileOrPostDialog {

    fun showDialog(context: Context, publisher: Publisher, ltk: Ltk, reportTarget: ReportTarget) {
        val details = EditText(context).apply { setHint(R.string.report_details_hint) }
        val title = when (reportTarget) {
            // A missing display name shows as an empty string in the title.
            ReportTarget.PROFILE -> context.getString(R.string.report_profile_title, publisher.profile.displayName.orEmpty())
            ReportTarget.POST -> context.getString(R.string.report_post_title, publisher.profile.displayName.orEmpty())
        }
        // The details are read when send is tapped, not when the dialog opens.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(details)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.report_send) { _, _ ->
                context.startActivity(Intent.createChooser(reportIntent(title, publisher, ltk, reportTarget, details.text.toString()), title))
            }
            .show()
    }

    /**
     * A post's body holds "profile_id: p1", then "post_id: l9", an empty line and the details; a
     * profile report leaves out the post line.
     */
    internal fun reportIntent(subject: String, publisher: Publisher, ltk: Ltk, reportTarget: ReportTarget, details: String): Intent {
        val body = buildString {
            append("profile_id: ").append(publisher.profile.id).append('\n')
            if (reportTarget == ReportTarget.POST) append("post_id: ").append(ltk.id).append('\n')
            append('\n').append(details)
        }
        return Intent(Intent.ACTION_SEND).apply {
            // text/plain lets the chooser offer any app that takes shared text.
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
    }
}
