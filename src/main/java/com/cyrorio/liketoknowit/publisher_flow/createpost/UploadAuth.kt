/*
 * Holds upload permission for the media item named by mediaId: a presigned upload URL, temporary
 * AWS credentials with a session token, and their expiry, all read by Gson from snake_case keys.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so the default UploadAuth() in Thumbnail carries no usable
 * credentials or URL.
 */
@Serializable
data class UploadAuth(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("media_id")
    var mediaId: String? = null,
    @SerializedName("expire_seconds")
    var expireSeconds: Int? = null,
    @SerializedName("expiration")
    var expiration: String? = null,
    @SerializedName("aws_access_key_id")
    var awsAccessKeyId: String? = null,
    @SerializedName("aws_secret_access_key")
    var awsSecretAccessKey: String? = null,
    @SerializedName("aws_session_token")
    var awsSessionToken: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("presigned_upload_url")
    var presignedUploadUrl: String? = null
) : java.io.Serializable
