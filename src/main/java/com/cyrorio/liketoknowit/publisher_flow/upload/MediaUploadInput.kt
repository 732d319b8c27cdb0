/*
 * Carries the parameters of one media upload through WorkManager. toData flattens them into a Data
 * bundle, and from rebuilds them using the same private keys. Derived properties classify the
 * upload as video or image, build its UploadId, and decide from the stored error category whether
 * a retry is allowed.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import androidx.work.Data
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId

data class MediaUploadInput(
        val serverUrl: String,
        val filePath: String,
        val contentType: String,
        val omitAcl: Boolean,
        val timestamp: Long,
        val imageTimestamp: Long,
        val postId: String?,
        val fileName: String,
        val srcUri: String,
        val destUri: String,
        val errorCategory: String? = null
) {

    /**
     * Any content type not starting with "video", such as "application/octet-stream", is reported
     * as "image".
     */
    val mediaType: String
        get() = if (contentType.startsWith("video")) "video" else "image"

    /**
     * Built anew on every read from the file name and both timestamps.
     */
    val uploadId: UploadId
        get() = UploadId(fileName, timestamp, imageTimestamp)

    /**
     * Check if this error category is retryable. A missing or unknown category counts as retryable.
     */
    val retryable: Boolean
        get() = try {
            // A null category becomes an empty name, which matches no constant, so valueOf throws
            // and the catch yields true.
            MediaUploadErrorCategory.valueOf(errorCategory ?: "").retryable
        } catch (e: Throwable) {
            true
        }

    /**
     * Convert to data for passing into the Work Manager
     */
    fun toData(): Data {
        // Each value goes under the key that from reads back, and a null postId or errorCategory
        // is stored as null.
        return Data.Builder().apply {
            putString(KEY_SERVER_URL, serverUrl)
            putString(KEY_FILE_PATH, filePath)
            putString(KEY_CONTENT_TYPE, contentType)
            putBoolean(KEY_OMIT_ACL, omitAcl)
            putLong(KEY_TIMESTAMP, timestamp)
            putLong(KEY_IMAGE_TIMESTAMP, imageTimestamp)
            putString(KEY_POST_ID, postId)
            putString(KEY_FILE_NAME, fileName)
            putString(KEY_SRC_URI, srcUri)
            putString(KEY_DEST_URI, destUri)
            putString(KEY_ERROR_CATEGORY, errorCategory)
        }.build()
    }

    companion object {

        /**
         * These keys are shared by toData and from, so renaming one makes that field unreadable in
         * data written before the change.
         */
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_FILE_PATH = "file_path"
        private const val KEY_CONTENT_TYPE = "content_type"
        private const val KEY_OMIT_ACL = "omit_acl"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_IMAGE_TIMESTAMP = "image_timestamp"
        private const val KEY_POST_ID = "post_id"
        private const val KEY_FILE_NAME = "file_name"
        private const val KEY_SRC_URI = "src_uri"
        private const val KEY_DEST_URI = "dest_uri"
        private const val KEY_ERROR_CATEGORY = "error_category"

        /**
         * Create a MediaUploadInput from data
         */
        fun from(data: Data): MediaUploadInput? {
            // A missing server URL, file path, content type or file name makes the whole result
            // null. omitAcl defaults to true, both timestamps to 0 and both URIs to an empty
            // string.
            return MediaUploadInput(
                    serverUrl = data.getString(KEY_SERVER_URL) ?: return null,
                    filePath = data.getString(KEY_FILE_PATH) ?: return null,
                    contentType = data.getString(KEY_CONTENT_TYPE) ?: return null,
                    omitAcl = data.getBoolean(KEY_OMIT_ACL, true),
                    timestamp = data.getLong(KEY_TIMESTAMP, 0L),
                    imageTimestamp = data.getLong(KEY_IMAGE_TIMESTAMP, 0L),
                    postId = data.getString(KEY_POST_ID),
                    fileName = data.getString(KEY_FILE_NAME) ?: return null,
                    srcUri = data.getString(KEY_SRC_URI) ?: "",
                    destUri = data.getString(KEY_DEST_URI) ?: "",
                    errorCategory = data.getString(KEY_ERROR_CATEGORY))
        }
    }
}
