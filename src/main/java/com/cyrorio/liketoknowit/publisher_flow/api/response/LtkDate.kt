/*
 * Holds the created, published, scheduled and updated timestamps of an LTK as raw nullable
 * strings, with no parsing.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LtkDate (
        @SerializedName("created") var created: String? = null,
        @SerializedName("published") var published: String? = null,
        @SerializedName("scheduled") var scheduled: String? = null,
        @SerializedName("updated") var updated: String? = null): Serializable {
}
