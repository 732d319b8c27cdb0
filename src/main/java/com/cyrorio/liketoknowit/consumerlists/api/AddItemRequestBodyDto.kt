/*
 * Gson request body that sends one item to add, plus the id of the target list, which may be null.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

internal data class AddItemRequestBodyDto(
    @SerializedName("item") val item: ConsumerListsUpdateItemDto,
    @SerializedName("list_id") val listId: String? = null,
)
