/*
 * Gson request body listing the item references whose saved state is being checked.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

internal data class CheckItemsSavedRequestBodyDto(
    @SerializedName("items") val items: List<ItemRefDto>,
)
