/*
 * Both this class and the two screenshot watchers find screenshots through screenshotsAddedSince.
 * That function queries the media store and turns each image path into a Screenshot with its file
 * set. getNewScreenshots scans from time 0, which is the whole store, and removes what the table
 * already holds by file name.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.ContentResolver
import android.content.Context
import android.provider.MediaStore
import java.io.File

/**
 * Finds the screenshots on the device that the screenshots table doesn't hold yet.
 */
class ScreenshotMatcher {

    /** The device's screenshots not among [savedScreenshots] whose files exist; null when the media store can't be read. */
    fun getNewScreenshots(savedScreenshots: List<Screenshot>?, context: Context): List<Screenshot>? {
        // A null saved list counts as empty, and a set makes each name lookup constant time.
        val saved = savedScreenshots.orEmpty().mapTo(HashSet()) { it.name }
        return context.contentResolver.screenshotsAddedSince(0)?.filter { it.name !in saved && it.file.exists() }
    }
}

/**
 * The images of the media store added at or after [since] (seconds) whose path names a screenshot
 * (the Screenshots folder or a Screenshot_ file), newest first; null when the query fails.
 */
internal fun ContentResolver.screenshotsAddedSince(since: Long): List<Screenshot>? {
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    val selection = "${MediaStore.Images.Media.DATE_ADDED} >= ? AND ${MediaStore.Images.Media.DATA} LIKE ?"
    // SQLite's LIKE ignores ASCII case, so one pattern matches both "Screenshots" folders and
    // "Screenshot_" names.
    val args = arrayOf(since.toString(), "%screenshot%")
    return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
        "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { cursor ->
        val data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val screenshots = ArrayList<Screenshot>()
        // Rows with a null path are skipped; use closes the cursor when the block ends.
        while (cursor.moveToNext()) cursor.getString(data)?.let { screenshots += Screenshot(File(it)) }
        screenshots
    }
}
