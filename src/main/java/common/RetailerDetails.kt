/*
 * Holds a sale's retailer and promo fields and converts them to and from JSON, using the
 * snake_case names given by @SerialName.
 */
package common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class RetailerDetails(
    @SerialName("sale_id")
    var saleId: String? = null,
    @SerialName("retailer_id")
    var retailerId: String? = null,
    @SerialName("promo_description")
    var promoDescription: String? = null,
    @SerialName("promo_code")
    var promoCode: String? = null
) : java.io.Serializable, KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a temporary instance, then copies each field onto this one, so any field
     * missing from the JSON resets to null instead of keeping its old value.
     */
    fun fromJsonString(jsonString: String) {
        val obj = format.decodeFromString(serializer(), jsonString)
        this.saleId = obj.saleId
        this.retailerId = obj.retailerId
        this.promoDescription = obj.promoDescription
        this.promoCode = obj.promoCode
    }

}
