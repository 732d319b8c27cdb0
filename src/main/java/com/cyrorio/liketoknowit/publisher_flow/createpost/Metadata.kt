/*
 * Holds the server's record of one uploaded media file. Every field is a nullable String that
 * defaults to null, so any missing key leaves its property null, and that includes numeric-looking
 * values such as content length.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class Metadata(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("media_id")
    var mediaId: String? = null,
    @SerializedName("s3_upload_bucket")
    var s3UploadBucket: String? = null,
    @SerializedName("s3_upload_key")
    var s3UploadKey: String? = null,
    @SerializedName("s3_upload_tagging")
    var s3UploadTagging: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("file_mime_type")
    var fileMimeType: String? = null,
    @SerializedName("file_last_modified_at")
    var fileLastModifiedAt: String? = null,
    @SerializedName("file_content_length")
    var fileContentLength: String? = null,
    @SerializedName("file_content_sha256")
    var fileContentSha256: String? = null,
    @SerializedName("file_context_id")
    var fileContextId: String? = null,
    @SerializedName("origin_url")
    var originUrl: String? = null,
    @SerializedName("upload_completed_at")
    var uploadCompletedAt: String? = null,
    @SerializedName("upload_completed_content_length")
    var uploadCompletedContentLength: String? = null,
) : java.io.Serializable
