package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** RemoveItem request body: entity_type, entity_id, list_id. */
data class RemoveItemRequestBodyDto(
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("entity_id") val entityId: String,
    @SerializedName("list_id") val listId: String? = null
)
