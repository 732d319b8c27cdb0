/*
 * Serializable wrapper holding one optional wish, null when the field is missing.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class AddWish(
    val wish: Wish? = null
)
