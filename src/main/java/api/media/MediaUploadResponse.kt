/*
 * Decodes the upload response and turns it into a MediaUploadAuth whose fields are both non-blank,
 * or into null when it cannot.
 */
package api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of POST media: the new media object with its presigned upload URL.
 */
@Serializable
data class MediaUploadResponse(
    val media: Media? = null,
) {
    @Serializable
    data class Media(
        val id: String? = null,
        @SerialName("upload_url") val uploadUrl: String? = null,
    )

    /** Null when the id or the upload URL is missing. */
    fun toMediaUploadAuth(): MediaUploadAuth? {
        /**
         * A null media, a null id or a blank id such as a single space all end in null before the
         * URL is read.
         */
        val id = media?.id?.takeIf { it.isNotBlank() } ?: return null
        val url = media.uploadUrl?.takeIf { it.isNotBlank() } ?: return null
        return MediaUploadAuth(mediaId = id, presignedUploadUrl = url)
    }
}
