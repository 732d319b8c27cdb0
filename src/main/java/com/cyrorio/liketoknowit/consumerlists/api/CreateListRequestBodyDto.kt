/*
 * Gson request body for creating a list; only the name is required, and the other two fields have
 * defaults.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class CreateListRequestBodyDto(
    @SerializedName("name") val name: String,
    @SerializedName("public") val isPublic: Boolean = false,
    @SerializedName("description") val description: String = "",
)
