/*
 * Same nullable, mutable type/value pair as Attribute, under its own serializable class.
 */
package models.createpost.request

import kotlinx.serialization.Serializable

@Serializable
data class Attributes (var type : String? = null,
                       var value : String? = null)
