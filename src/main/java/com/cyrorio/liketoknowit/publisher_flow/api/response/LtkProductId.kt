/*
 * Gson-mapped product id object that pairs an id string with its type label.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LtkProductId(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("type")
    var type: String? = null,
) : Serializable
