/*
 * Request body for listing chat threads: a page size plus an optional continuation token.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class ConnectListThreadsRequest(
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("nextToken")
    val nextToken: String? = null,
)
