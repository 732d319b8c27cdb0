/*
 * Keeps a set of create-post screens that can open the chooser: screens register and unregister
 * themselves, and showMediaChooser asks each one to open it. isTooLarge reads a picked file's size
 * from its content provider and compares it with MAX_UPLOAD_BYTES. showIsTooLargeDialog builds the
 * one-button notice for a file that fails that check.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Opens the media chooser for the create-post screen that registered for it, and checks that a
 * picked file is not too large to upload.
 */
object MediaChooser {

    /** The largest file a post can upload: 1 GB. */
    const val MAX_UPLOAD_BYTES = 1_000_000_000L

    interface IMediaChooser {
        fun onShowMediaChooser()
        fun onCloseMediaChooser()
    }

    /**
     * Copy-on-write, so a screen may register or unregister while showMediaChooser iterates;
     * adding the same screen twice keeps one entry.
     */
    private val mediaChoosers = CopyOnWriteArraySet<IMediaChooser>()

    fun registerMediaChooser(mediaChooser: IMediaChooser) {
        mediaChoosers.add(mediaChooser)
    }

    fun mediaChooserUnregister(mediaChooser: IMediaChooser) {
        mediaChoosers.remove(mediaChooser)
    }

    /** Asks the registered create-post screens to open the chooser. */
    fun showMediaChooser() {
        mediaChoosers.forEach { it.onShowMediaChooser() }
    }

    /** True when the file behind [uri] is larger than [MAX_UPLOAD_BYTES]; false if its size is unknown. */
    fun isTooLarge(uri: Uri?, activity: Activity): Boolean {
        uri ?: return false
        // Any failure of the query is caught and counts as an unknown size, as does a missing
        // cursor, an empty one or a null SIZE column.
        val size = runCatching {
            activity.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
            }
        }.getOrNull()
        // For example, 1,500,000,000 bytes is too large, while exactly 1,000,000,000 is not.
        return size != null && size > MAX_UPLOAD_BYTES
    }

    fun showIsTooLargeDialog(activity: Activity, runOnOk: () -> Unit) {
        YesNoMaybeDialog(
            context = activity,
            runOnRight = runOnOk,
            message = activity.getString(R.string.pub_media_too_large),
            rightButtonText = activity.getString(R.string.ok),
            highlightButton = HighlightButton.RIGHT
        )
    }
}
