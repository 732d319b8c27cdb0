/*
 * Summary of one chat thread as returned in a thread list page.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Fields missing from the JSON keep their empty or null defaults. Timestamps stay raw JSON, so any
 * JSON form is accepted, and both camelCase and snake_case keys map to them.
 */
data class ConnectThreadSummary(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("createdAt", alternate = ["created_at"])
    val createdAt: JsonElement? = null,
    @SerializedName("updatedAt", alternate = ["updated_at"])
    val updatedAt: JsonElement? = null,
)
