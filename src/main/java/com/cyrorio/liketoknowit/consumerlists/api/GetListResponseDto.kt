/*
 * Gson response for fetching one list with its saved items; either part is null when absent.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class GetListResponseDto(
    @SerializedName("list") val list: ConsumerListDto? = null,
    @SerializedName("items") val items: List<SavedItemDto>? = null,
)
