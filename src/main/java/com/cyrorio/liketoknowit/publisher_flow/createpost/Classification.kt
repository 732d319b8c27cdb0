/*
 * Pairs a nullable list of body shapes with a nullable Float height.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * A missing body_shapes key leaves the list null rather than empty.
 */
@Serializable
data class Classification(
    @SerializedName("body_shapes")
    var bodyShapes: List<BodyShape>? = null,
    @SerializedName("height")
    var height: Float? = null
): java.io.Serializable
