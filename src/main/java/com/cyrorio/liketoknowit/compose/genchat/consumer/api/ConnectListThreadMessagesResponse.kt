/*
 * One page of thread message items, with nextToken read from either a camelCase or a snake_case
 * key.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class ConnectListThreadMessagesResponse(
  @SerializedName("items")
  val items: List<ConnectStreamChatResponse> = emptyList(),
  @SerializedName(value = "nextToken", alternate = ["next_token"])
  val nextToken: String? = null
)
