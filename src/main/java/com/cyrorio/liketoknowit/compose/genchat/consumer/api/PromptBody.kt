/*
 * Gson request body for sending one chat prompt. thread_id and previous_response_id default to
 * null when no earlier thread or response is passed.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class PromptBody(
    @SerializedName("prompt") val prompt: String,
    @SerializedName("thread_id") val threadId: String? = null,
    @SerializedName("previous_response_id") val previousResponseId: String? = null,
)
