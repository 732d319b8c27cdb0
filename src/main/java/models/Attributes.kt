/*
 * Holds optional string attributes for kotlinx serialization, reading locationDisplayName from the
 * location_display_name key.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so absent keys decode without error.
 */
@Serializable
data class Attributes(
    var additionalProp1: String? = null,
    var additionalProp2: String? = null,
    var additionalProp3: String? = null,
    @SerialName("location_display_name")
    var locationDisplayName: String? = null
)
