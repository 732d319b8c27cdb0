package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** GetListsForItem request body: entity_type, entity_id. */
data class GetListsForItemRequestBodyDto(
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("entity_id") val entityId: String
)
