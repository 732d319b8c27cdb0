/*
 * Gson response with a saved status for each item; the list may be null.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

internal data class CheckItemsSavedResponseDto(
    @SerializedName("items") val items: List<SavedItemStatusDto>? = null,
)
