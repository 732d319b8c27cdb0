/*
 * Serializable model whose snake_case JSON keys map onto camelCase Kotlin properties through
 * @SerialName.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional when
 * decoding: a missing id falls back to its default and any other missing key becomes null. Content
 * lengths and timestamps are kept as strings, so no number or date parsing happens here.
 */
@Serializable
data class Metadata(
    var id: String = "",
    @SerialName("media_id")var mediaId: String? = null,
    @SerialName("s3_upload_bucket")var s3UploadBucket: String? = null,
    @SerialName("s3_upload_key")var s3UploadKey: String? = null,
    @SerialName("s3_upload_tagging")var s3UploadTagging: String? = null,
    @SerialName("created_at")var createdAt: String? = null,
    @SerialName("updated_at")var updatedAt: String? = null,
    @SerialName("file_mime_type")var fileMimeType: String? = null,
    @SerialName("file_last_modified_at")var fileLastModifiedAt: String? = null,
    @SerialName("file_content_length")var fileContentLength: String? = null,
    @SerialName("file_content_sha256")var fileContentSha256: String? = null,
    @SerialName("file_context_id")var fileContextId: String? = null,
    @SerialName("origin_url")var originUrl: String? = null,
    @SerialName("upload_completed_at")var uploadCompletedAt: String? = null,
    @SerialName("upload_completed_content_length")var uploadCompletedContentLength: String? = null,
    @SerialName("client_auth_token")var clientAuthToken: String? = null
)
