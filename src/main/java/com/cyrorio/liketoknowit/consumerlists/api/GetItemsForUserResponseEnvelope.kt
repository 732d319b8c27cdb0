/*
 * Accepts a saved-items page either wrapped in a body object or laid out flat, and unwrap() turns
 * both shapes into one DTO.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class GetItemsForUserResponseEnvelope(
    @SerializedName("body") val body: GetItemsForUserResponseDto? = null,
    @SerializedName("items") val items: List<SavedItemDto>? = null,
    @SerializedName("next_page_token") val nextPageToken: String? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null,
) {
    /**
     * If body is present the flat fields are ignored; otherwise they are copied, and a missing
     * has_more becomes false.
     */
    fun unwrap(): GetItemsForUserResponseDto =
        body ?: GetItemsForUserResponseDto(items, nextPageToken, hasMore ?: false)
}
