/*
 * Holds temporary upload credentials (access key, secret and session token), their expiry values
 * and a presigned upload URL, all mapped from snake_case JSON keys.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-arg constructor that Gson can use,
 * and any key absent from the JSON stays null.
 */
data class UploadAuth(

    @field:SerializedName("id")
    var id: String? = null,

    @field:SerializedName("media_id")
    var mediaId: String? = null,

    @field:SerializedName("expire_seconds")
    var expireSeconds: Int? = null,

    @field:SerializedName("expiration")
    var expiration: String? = null,

    @field:SerializedName("aws_access_key_id")
    var awsAccessKeyId: String? = null,

    @field:SerializedName("aws_secret_access_key")
    var awsSecretAccessKey: String? = null,

    @field:SerializedName("aws_session_token")
    var awsSessionToken: String? = null,

    @field:SerializedName("created_at")
    var createdAt: String? = null,

    @field:SerializedName("updated_at")
    var updatedAt: String? = null,

    @field:SerializedName("presigned_upload_url")
    var presignedUploadUrl: String? = null
)
