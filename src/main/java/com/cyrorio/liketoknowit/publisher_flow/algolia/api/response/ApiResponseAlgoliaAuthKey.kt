package com.cyrorio.liketoknowit.publisher_flow.algolia.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The search key the signed-in creator uses to search the product index.
 */
data class ApiResponseAlgoliaAuthKey(
    @SerializedName("key") val key: String = ""
) : Serializable
