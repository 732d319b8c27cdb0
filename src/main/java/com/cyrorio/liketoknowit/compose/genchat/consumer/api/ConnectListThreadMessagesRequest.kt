/*
 * Gson request for one page of a thread's messages, with an optional continuation token.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class ConnectListThreadMessagesRequest(
  @SerializedName("threadId")
  val threadId: String,
  @SerializedName("limit")
  val limit: Int,
  @SerializedName("nextToken")
  val nextToken: String? = null
)
