/*
 * Holds wish collections decoded from the JSON key wish_collections.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes to an empty list, while an explicit null stays null.
 */
@Serializable
data class WishLists(
    @SerialName("wish_collections")
    val wishLists: List<WishCollection>? = listOf()
): WithMeta()
