package com.cyrorio.liketoknowit.publisher_flow.algolia.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The name of a folder to create.
 */
data class ApiRequestFolderName(
    @SerializedName("name") val name: String
) : Serializable
