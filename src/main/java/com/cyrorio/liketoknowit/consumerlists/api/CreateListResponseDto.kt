/*
 * Gson result of creating a list, holding only the new list's id.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class CreateListResponseDto(
    @SerializedName("id") val id: String? = null,
)
