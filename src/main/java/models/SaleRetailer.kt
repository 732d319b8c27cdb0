/*
 * Holds a retailer promotion whose description and code properties map to the promo_description
 * and promo_code JSON keys.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class SaleRetailer(
    @SerialName("name")
    var name: String = "",
    @SerialName("promo_description")
    var description: String = "",
    @SerialName("promo_code")
    var code: String = ""
) : KoinComponent {

    fun toJsonString(): String = getFormat().encodeToString(serializer(), this)

    /**
     * Copies the three decoded fields onto this object in place rather than returning a new
     * instance.
     */
    fun fromJsonString(jsonString: String) {
        val lae = getFormat().decodeFromString(serializer(), jsonString)

        name = lae.name
        code = lae.code
        description = lae.description
    }
}
