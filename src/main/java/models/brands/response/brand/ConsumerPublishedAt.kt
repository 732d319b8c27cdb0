/*
 * Nullable time text and validity flag; each stays null when its JSON key is missing.
 */
package models.brands.response.brand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ConsumerPublishedAt(

    @SerialName(value = "Time")
    var time: String? = null,

    @SerialName(value = "Valid")
    var valid: Boolean? = null
)
