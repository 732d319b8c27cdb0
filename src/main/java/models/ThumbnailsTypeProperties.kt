package models

import kotlinx.serialization.Serializable

/**
 * Size of a thumbnail.
 */
@Serializable
data class ThumbnailsTypeProperties(
    var width: Int? = null,
    var height: Int? = null,
)
