/*
 * Payload of one stream event; type keeps raw JSON, so any JSON value parses.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class ConnectStreamEvent(
    @SerializedName("type")
    val type: JsonElement? = null,
    @SerializedName("data")
    val data: String = "",
)
