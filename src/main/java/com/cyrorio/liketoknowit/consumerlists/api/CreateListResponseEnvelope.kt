/*
 * Reads a create-list response whether the id is nested under a body object or sits at the top
 * level.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class CreateListResponseEnvelope(
    @SerializedName("body") val body: CreateListResponseDto? = null,
    @SerializedName("id") val id: String? = null,
) {
    /**
     * A present body wins; otherwise the top-level id is wrapped, and it may still be null.
     */
    fun unwrap(): CreateListResponseDto = body ?: CreateListResponseDto(id = id)
}
