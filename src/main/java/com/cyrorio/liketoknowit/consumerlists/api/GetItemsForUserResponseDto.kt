/*
 * Gson form of one page of saved items; hasMore stays false when the response omits it.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class GetItemsForUserResponseDto(
    @SerializedName("items") val items: List<SavedItemDto>? = null,
    @SerializedName("next_page_token") val nextPageToken: String? = null,
    @SerializedName("has_more") val hasMore: Boolean = false,
)
