/*
 * A thin logging layer over Timber. Each call writes one line under a fixed tag: info for start
 * and success, a warning for a retry and an error for a final failure. Filtering on that tag shows
 * one upload's whole life in order.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import timber.log.Timber

/**
 * Logs the life of each media upload (start, retries, end) under the upload log tag.
 */
object UploadTelemetry {
    private const val LOG_TAG = "upload84"

    fun started(mediaType: String, bytes: Long, postId: String?) {
        Timber.tag(LOG_TAG).i("upload started: %s, %d bytes, post %s", mediaType, bytes, postId)
    }

    fun succeeded(mediaType: String, attempt: Int, durationMs: Long, postId: String?) {
        Timber.tag(LOG_TAG).i("upload succeeded: %s, attempt %d, %d ms, post %s", mediaType, attempt, durationMs, postId)
    }

    fun retry(mediaType: String, attempt: Int, httpStatus: Int?, category: MediaUploadErrorCategory, postId: String?) {
        // httpStatus is formatted with %s, so a failure that had no response prints null.
        Timber.tag(LOG_TAG).w("upload retry: %s, attempt %d, http %s, %s, post %s", mediaType, attempt, httpStatus, category, postId)
    }

    fun failed(mediaType: String, attempt: Int, httpStatus: Int?, category: MediaUploadErrorCategory, postId: String?) {
        Timber.tag(LOG_TAG).e("upload failed: %s, attempt %d, http %s, %s, post %s", mediaType, attempt, httpStatus, category, postId)
    }
}
