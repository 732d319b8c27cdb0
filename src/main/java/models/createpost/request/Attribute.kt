/*
 * Serializable type/value pair; both fields are mutable, nullable and default to null, so either
 * may be absent.
 */
package models.createpost.request

import kotlinx.serialization.Serializable

@Serializable
data class Attribute (var type: String? = null,
                      var value : String? = null)
