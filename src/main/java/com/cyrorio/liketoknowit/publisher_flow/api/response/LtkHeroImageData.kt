/*
 * Holds the raw valid field of a hero image as a nullable string.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LtkHeroImageData (
        @SerializedName("valid") var valid: String? = null)
    : Serializable {
}
