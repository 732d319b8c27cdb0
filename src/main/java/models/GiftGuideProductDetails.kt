/*
 * Holds one gift-guide product as a mutable, serializable record that can be written out or
 * refilled from JSON. toJsonString and fromJsonString go through the shared format instance and
 * the snake_case serial names. fromJsonObject instead reads an already parsed JsonObject. Both
 * fill methods overwrite all eleven fields in place rather than returning a new instance.
 */
package models

import common.extensions.KotlinExtensions
import common.extensions.KotlinExtensions.unwrapString
import common.extensions.KotlinExtensions.unwrapBoolean
import common.extensions.KotlinExtensions.unwrapDouble
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent

/**
 * Every field is nullable and has a default, so keys absent from decoded JSON fall back to these
 * values, such as currency USD and available true.
 */
@Suppress("unused")
@Serializable
class GiftGuideProductDetails(
    var id: String? = "",
    var name: String? = "",
    @SerialName("advertiser_name") var advertiserName: String? = "",
    @SerialName("advertiser_parent_id") var advertiserParentId: String? = "",
    var price: Double? = 0.0,
    @SerialName("local_price") var localPrice: Double? = 0.0,
    var currency: String? = "USD",
    @SerialName("retailer_id") var retailerId: String? = "",
    @SerialName("catalog_retailer_product_id") var catalogRetailerProductId: String? = "",
    @SerialName("has_variants") var hasVariants: Boolean? = false,
    var available: Boolean? = true
) : KoinComponent {

    fun toJsonString(): String {
        // Output keys use the serial names, so the string carries advertiser_name rather than
        // advertiserName.
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Decoding into a temporary instance first means malformed JSON throws here, before any
        // field of this object is changed.
        val decoded = format.decodeFromString(serializer(), jsonString)
        id = decoded.id
        name = decoded.name
        advertiserName = decoded.advertiserName
        advertiserParentId = decoded.advertiserParentId
        price = decoded.price
        localPrice = decoded.localPrice
        currency = decoded.currency
        retailerId = decoded.retailerId
        catalogRetailerProductId = decoded.catalogRetailerProductId
        hasVariants = decoded.hasVariants
        available = decoded.available
    }

    // Reads camelCase keys, unlike the snake_case serial names; missing keys become null.
    fun fromJsonObject(obj: JsonObject) {
        id = obj["id"]?.jsonPrimitive?.let { it.unwrapString() }
        name = obj["name"]?.jsonPrimitive?.let { it.unwrapString() }
        advertiserName = obj["advertiserName"]?.jsonPrimitive?.let { it.unwrapString() }
        advertiserParentId = obj["advertiserParentId"]?.jsonPrimitive?.let { it.unwrapString() }
        price = obj["price"]?.jsonPrimitive?.let { it.unwrapDouble() }
        localPrice = obj["localPrice"]?.jsonPrimitive?.let { it.unwrapDouble() }
        // An absent currency key leaves null here, not the USD default that fromJsonString would
        // apply.
        currency = obj["currency"]?.jsonPrimitive?.let { it.unwrapString() }
        retailerId = obj["retailerId"]?.jsonPrimitive?.let { it.unwrapString() }
        catalogRetailerProductId = obj["catalogRetailerProductId"]?.jsonPrimitive?.let { it.unwrapString() }
        hasVariants = obj["hasVariants"]?.jsonPrimitive?.let { it.unwrapBoolean() }
        available = obj["available"]?.jsonPrimitive?.let { it.unwrapBoolean() }
    }
}
