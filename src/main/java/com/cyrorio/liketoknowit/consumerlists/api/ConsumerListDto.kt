package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/**
 * JSON DTO for a list in consumer list responses.
 */
data class ConsumerListDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("public") val isPublic: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("count") val count: String? = null,
    @SerializedName("preview_items") val previewItems: List<SavedItemDto>? = null,
)
