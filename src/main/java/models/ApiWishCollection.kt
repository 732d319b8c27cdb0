/*
 * Serializable wrapper that reads and writes a WishCollection under the JSON key wish_collection.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ApiWishCollection(@SerialName("wish_collection") val wishCollection: WishCollection)
