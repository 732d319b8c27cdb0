/*
 * Sorts upload failures into categories, either from an HTTP status and response body or from a
 * thrown exception, and each category tells the caller whether a retry makes sense.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import java.io.IOException

/**
 * Why a media upload failed, and whether another attempt can succeed.
 */
enum class MediaUploadErrorCategory(val retryable: Boolean) {
    /** The staged file is missing or empty on the device. */
    LOCAL(false),
    /** The connection failed or timed out. */
    NETWORK(true),
    /** The storage server failed (5xx), timed the request out (408) or throttled it (429). */
    SERVER(true),
    /** The storage server refused the request (4xx), e.g. an expired or invalid upload URL. */
    CLIENT(false),
    /**
     * Anything not recognised is treated as retryable.
     */
    UNKNOWN(true);

    companion object {
        /** S3 answers a slow body with a 400 whose error code says the request timed out. */
        private const val S3_REQUEST_TIMEOUT = "RequestTimeout"

        fun fromHttpCode(code: Int, body: String?): MediaUploadErrorCategory = when {
            // Order matters: these codes are matched before the general 4xx branch, so 408 and 429
            // become SERVER, not CLIENT. For example, 503 gives SERVER, 404 gives CLIENT and 302
            // gives UNKNOWN.
            code == 408 || code == 429 || code in 500..599 -> SERVER
            // A null body never matches, so a plain 400 falls through to CLIENT.
            code == 400 && body?.contains(S3_REQUEST_TIMEOUT) == true -> SERVER
            code in 400..499 -> CLIENT
            else -> UNKNOWN
        }

        /**
         * Any IOException, including socket timeouts, counts as a network failure; every other
         * throwable is UNKNOWN and is therefore still retried.
         */
        fun fromThrowable(throwable: Throwable): MediaUploadErrorCategory = when (throwable) {
            is IOException -> NETWORK
            else -> UNKNOWN
        }
    }
}
