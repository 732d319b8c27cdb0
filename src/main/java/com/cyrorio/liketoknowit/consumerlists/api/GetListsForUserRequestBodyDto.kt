package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/**
 * Request for the lists of one user; Gson leaves a null user id out.
 */
data class GetListsForUserRequestBodyDto(
    @SerializedName("user_id") val userId: String? = null,
)
