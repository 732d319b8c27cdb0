package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** GetListsForUser response body: lists. */
data class GetListsForUserResponseDto(
    @SerializedName("lists") val lists: List<ConsumerListDto>? = null
)
