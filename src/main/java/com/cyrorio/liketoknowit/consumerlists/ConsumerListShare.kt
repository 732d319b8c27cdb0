package com.cyrorio.liketoknowit.consumerlists

import android.content.Context
import android.content.Intent

import com.cyrorio.liketoknowit.R

/**
 * Opens the chooser with a plain-text body containing an optional title line plus
 * `https://www.shopltk.com/lists/{listId}`.
 *
 * @param displayName optional collection title shown above the link (only if non-blank)
 * @return false if listId was blank
 */
fun shareConsumerListUrl(context: Context, listId: String, displayName: String? = null): Boolean {
    // Blank ids yield no URL, so the chooser never opens and callers get false instead of a link
    // with an empty id.
    val body = ConsumerListShareUrls.shopLtkListUrl(listId) ?: return false
    // A null or blank title is dropped entirely, leaving just the URL with no empty leading line.
    val text = if (displayName.isNullOrBlank()) body else "$displayName\n$body"
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Wrapping in a chooser lets the user pick any text-sharing app each time.
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    return true
}
