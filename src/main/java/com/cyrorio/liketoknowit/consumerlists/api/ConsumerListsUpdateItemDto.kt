/*
 * Names one list entry by entity type and entity id in JSON.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class ConsumerListsUpdateItemDto(
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("entity_id") val entityId: String,
)
