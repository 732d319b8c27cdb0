package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** ListItem / item ref: entity_type, entity_id. */
data class ItemRefDto(
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("entity_id") val entityId: String
)
