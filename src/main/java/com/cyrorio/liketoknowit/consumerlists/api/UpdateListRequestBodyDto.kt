/*
 * Gson-serialized body for updating a list, carrying its name, public flag and description.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

data class UpdateListRequestBodyDto(
    @SerializedName("name") val name: String,
    @SerializedName("public") val isPublic: Boolean = false,
    @SerializedName("description") val description: String = ""
)
