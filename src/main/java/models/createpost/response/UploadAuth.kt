/*
 * Holds upload authorization data decoded from JSON by kotlinx.serialization: temporary AWS
 * credentials, a presigned upload URL and expiry details, with snake_case keys mapped to camelCase
 * properties.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key absent from the JSON decodes to an empty id or to null
 * rather than failing.
 */
@Serializable
data class UploadAuth(
    var id: String = "",
    @SerialName("media_id")
    var mediaId: String? = null,
    @SerialName("expire_seconds")
    var expireSeconds: Int? = null,
    @SerialName("expiration")
    var expiration: String? = null,
    @SerialName("aws_access_key_id")
    var awsAccessKeyId: String? = null,
    @SerialName("aws_secret_access_key")
    var awsSecretAccessKey: String? = null,
    @SerialName("aws_session_token")
    var awsSessionToken: String? = null,
    @SerialName("created_at")
    var createdAt: String? = null,
    @SerialName("updated_at")
    var updatedAt: String? = null,
    @SerialName("presigned_upload_url")
    var presignedUploadUrl: String? = null
)
