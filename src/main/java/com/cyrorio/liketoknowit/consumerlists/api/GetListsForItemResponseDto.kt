package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** GetListsForItem response: list_ids. */
data class GetListsForItemResponseDto(
    @SerializedName("list_ids") val listIds: List<String>? = null
)
