/*
 * Checks that a file path exists and deletes the image files of screenshots.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import com.cyrorio.liketoknowit.screenshots.Screenshot
import java.io.File
import timber.log.Timber

object FilesUtilities {

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrBlank() && File(path).exists()

    /** Deletes the image files of [screenshots]. */
    @JvmStatic
    fun deleteScreenshots(screenshots: List<Screenshot>?, context: Context?) {
        screenshots?.forEach { screenshot ->
            val path = screenshot.path ?: return@forEach
            // Screenshots without a path are skipped, and a file that cannot be deleted, including
            // one that is already gone, is only logged.
            if (!File(path).delete()) Timber.w("Unable to delete %s", path)
        }
    }
}
