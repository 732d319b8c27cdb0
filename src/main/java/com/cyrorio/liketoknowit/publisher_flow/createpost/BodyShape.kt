/*
 * Holds a type and value pair of nullable strings, used as list items in Classification.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class BodyShape(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("value")
    var value: String? = null
): java.io.Serializable
