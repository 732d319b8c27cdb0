/*
 * Holds one retailer's listing for a gift-guide product as a serializable object with nullable,
 * mutable fields, where @SerialName maps JSON snake_case keys onto camelCase properties.
 * toJsonString encodes through the shared format from common, and fromJsonString decodes with the
 * same format and copies every field onto this existing object, so references held elsewhere see
 * the new values. Prices and dates stay as strings.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

/**
 * Keys absent from the JSON take these defaults, for example currency becomes "USD"; an explicit
 * JSON null still yields null.
 */
@Serializable
class GiftGuideProductCatalogRetailer(
    var active: Boolean? = true,
    var available: Boolean? = true,
    var brand: String? = "",
    var currency: String? = "USD",

    @SerialName("dt_created")
    var dateCreated: String? = "",

    @SerialName("dt_updated")
    var dateUpdated: String? = "",

    @SerialName("image_url")
    var imageUrl: String? = "",

    @SerialName("price_max")
    var priceMax: String? = "",

    @SerialName("price_min")
    var priceMin: String? = "",

    @SerialName("retailer_id")
    var retailerId: String? = "",

    @SerialName("retailer_url")
    var retailerUrl: String? = "",

    @SerialName("rp_id")
    var rpId: String? = "",

    @SerialName("sale_price_max")
    var salePriceMax: String? = "",

    @SerialName("sale_price_min")
    var salePriceMin: String? = "",

    @SerialName("source_id")
    var sourceId: String? = "",

    var title: String? = ""
 ) : KoinComponent {
     fun toJsonString() = format.encodeToString( this )
     fun fromJsonString(jsonString: String) {
         // Decoding into a separate instance first means a parse failure throws before any field
         // here changes.
         val instance = format.decodeFromString<GiftGuideProductCatalogRetailer>(jsonString)

         // Any new constructor property must also be copied here, or it keeps its old value.
         this.active = instance.active
         this.available = instance.available
         this.brand = instance.brand
         this.currency = instance.currency
         this.dateCreated = instance.dateCreated
         this.dateUpdated = instance.dateUpdated
         this.imageUrl = instance.imageUrl
         this.priceMax = instance.priceMax
         this.priceMin = instance.priceMin
         this.retailerId = instance.retailerId
         this.retailerUrl = instance.retailerUrl
         this.rpId = instance.rpId
         this.salePriceMax = instance.salePriceMax
         this.salePriceMin = instance.salePriceMin
         this.sourceId = instance.sourceId
         this.title = instance.title
     }
 }
