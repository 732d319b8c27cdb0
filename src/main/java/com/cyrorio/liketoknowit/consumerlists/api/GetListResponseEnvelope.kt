/*
 * Merges a list response that may carry its list and items under body or at the root into one
 * GetListResponseDto.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** Accept list and items at envelope root or under body. */
data class GetListResponseEnvelope(
    @SerializedName("body") val body: GetListResponseDto? = null,
    @SerializedName("list") val list: ConsumerListDto? = null,
    @SerializedName("items") val items: List<SavedItemDto>? = null
) {
    fun unwrap(): GetListResponseDto {
        val b = body
        val list = b?.list ?: this.list
        // Body items win only when non-empty; empty or missing body items fall back to root items,
        // then to an empty list.
        val items = ((b?.items ?: emptyList()).ifEmpty { this.items ?: emptyList() })
        return GetListResponseDto(list = list, items = items)
    }
}
