/*
 * Holds one saved entry from the API; each field is nullable, so an absent JSON key leaves it
 * null.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class SavedItemDto(
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("entity_id") val entityId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
