/*
 * One page of chat thread summaries, with a token for fetching the next page.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class ConnectListThreadsResponse(
    @SerializedName("threads")
    val threads: List<ConnectThreadSummary> = emptyList(),
    @SerializedName("nextToken", alternate = ["next_token"])
    val nextToken: String? = null,
)
