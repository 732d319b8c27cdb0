/*
 * Gson response for an add-item call; the new id may be missing.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

internal data class AddItemResponseDto(
    @SerializedName("id") val id: String? = null,
)
