/*
 * Holds one gift guide product response: shop products, product details, price histories, catalog
 * retailer products and meta, with JSON keys mapped through SerialName. Fields left out of the
 * JSON take their empty or default values, while an explicit JSON null stays null. Encoding and
 * decoding both use the shared format from getFormat.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuideProductReturn constructor( @SerialName("shop_products") var products : List<GiftGuideProduct>? = listOf(),
                                          @SerialName("product_details") var productDetails : List<GiftGuideProductDetails>? = listOf(),
                                          @SerialName("price_histories") var productPriceHistory : List<GiftGuideProductPriceHistory>? = listOf(),
                                          @SerialName("catalog_retailer_products") var catalogRetailer: List<GiftGuideProductCatalogRetailer>? = listOf(),
                                          var meta: GiftGuideMeta? = GiftGuideMeta()) : KoinComponent {
    fun toJsonString(): String {
        return getFormat().encodeToString( serializer(), this )
    }

    /**
     * Decodes into a temporary instance first, so malformed JSON throws before any field of this
     * object is overwritten.
     */
    fun fromJsonString(jsonString: String) {
        val tmp = getFormat().decodeFromString<GiftGuideProductReturn>( serializer(), jsonString )
        products     = tmp.products
        productDetails = tmp.productDetails
        productPriceHistory = tmp.productPriceHistory
        catalogRetailer = tmp.catalogRetailer
        meta         = tmp.meta
    }
}
