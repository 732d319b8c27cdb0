/*
 * Serializable holder for one optional, mutable post value, null by default.
 */
package models

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding succeed when post is missing.
 */
@Serializable
data class Limits(
    var post: Int? = null
)
