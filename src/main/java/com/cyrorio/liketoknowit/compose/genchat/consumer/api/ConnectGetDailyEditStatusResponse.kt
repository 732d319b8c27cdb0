/*
 * Daily edit status reply that Gson reads from camelCase or snake_case keys.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, and nextAvailableAt is kept as raw JSON.
 */
data class ConnectGetDailyEditStatusResponse(
  @SerializedName(value = "threadId", alternate = ["thread_id"])
  val threadId: String? = null,
  @SerializedName(value = "nextAvailableAt", alternate = ["next_available_at"])
  val nextAvailableAt: JsonElement? = null
)
