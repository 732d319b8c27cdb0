/*
 * Gson request body for fetching a user's saved items one page at a time, where every filter and
 * paging field is optional.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class GetItemsForUserRequestBodyDto(
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    @SerializedName("page_token") val pageToken: String? = null,
)
