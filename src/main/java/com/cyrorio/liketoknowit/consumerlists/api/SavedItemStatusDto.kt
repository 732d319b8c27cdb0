/*
 * Gson-mapped record of whether one entity, named by its type and id, is saved, with snake-case
 * JSON keys.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class SavedItemStatusDto(
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("entity_id") val entityId: String? = null,
    @SerializedName("saved") val saved: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
