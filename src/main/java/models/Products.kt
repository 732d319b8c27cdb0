/*
 * Holds an optional product list that serializes to and from JSON through the shared format
 * instance.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class Products (
    var products: List<Product>?=null

) : WithMeta(), KoinComponent {
    fun toJsonString():String = format.encodeToString(this)
    fun fromJsonString(jsonString: String) {
        // Decodes a whole Products, then keeps only its list, which is null when the JSON omits
        // it.
        this.products = format.decodeFromString<Products>(jsonString).products
    }
}
