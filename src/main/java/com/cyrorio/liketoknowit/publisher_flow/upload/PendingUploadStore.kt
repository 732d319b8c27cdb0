/*
 * Stores upload inputs in a private SharedPreferences file, one entry per work name. Each entry is
 * the input's WorkManager Data bytes written as Base64 text. save and remove commit synchronously,
 * and reads decode through MediaUploadInput.from, where entries that fail to decode count as
 * absent.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import androidx.work.Data

/**
 * Keeps the input of every media upload that has not succeeded yet, keyed by its work name, so a
 * failed upload can be listed and retried after the app restarts.
 */
object PendingUploadStore {
    private const val PREFS_NAME = "pending_media_uploads"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(context: Context, workName: String, input: MediaUploadInput) {
        // NO_WRAP keeps the text on one line, and decode uses the same flag to read it back.
        val encoded = Base64.encodeToString(input.toData().toByteArray(), Base64.NO_WRAP)
        // commit = true blocks until the entry is written to disk, so it outlives a process death
        // right after.
        prefs(context).edit(commit = true) { putString(workName, encoded) }
    }

    /**
     * Returns null when no entry exists or when it cannot be decoded.
     */
    fun get(context: Context, workName: String): MediaUploadInput? =
        prefs(context).getString(workName, null)?.let { decode(it) }

    fun remove(context: Context, workName: String) {
        prefs(context).edit(commit = true) { remove(workName) }
    }

    /**
     * Returns every string value that decodes, in no set order; the work names are not returned.
     */
    fun all(context: Context): List<MediaUploadInput> =
        prefs(context).all.values.mapNotNull { (it as? String)?.let { value -> decode(value) } }

    /**
     * Only these two exception types are caught, so a corrupt entry reads as missing instead of
     * crashing, and it stays stored until removed.
     */
    private fun decode(value: String): MediaUploadInput? = try {
        MediaUploadInput.from(Data.fromByteArray(Base64.decode(value, Base64.NO_WRAP)))
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: IllegalStateException) {
        null
    }
}
