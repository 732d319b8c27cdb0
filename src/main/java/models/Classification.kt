/*
 * Serializable record pairing optional body shapes, keyed body_shapes in JSON, with an optional
 * height.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Classification(
    @SerialName("body_shapes") var bodyShapes: MutableList<BodyShape?>? = null,
    var height: Float? = null
)
