package api.media

/**
 * Where to upload a new media object: its id and the presigned URL the bytes are PUT to.
 */
data class MediaUploadAuth(
    val mediaId: String,
    val presignedUploadUrl: String,
)
