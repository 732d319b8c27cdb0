/*
 * Models a JSON body holding one product with pricing, retailer link, SKU, images and a
 * landing-page flag. As in the retail link context response, Gson maps keys by SerializedName and
 * both levels are Serializable.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiResponseRetailerRulesProduct(
    @SerializedName("product")
    val product: Product = Product()
) : Serializable {
    /**
     * Commission and price are read as strings, not numbers. Only id is a var, so reassigning it
     * changes equals and hashCode.
     */
    data class Product(
        @SerializedName("commission")
        val commission: String = "",
        @SerializedName("currency")
        val currency: String = "",
        @SerializedName("description")
        val description: String = "",
        @SerializedName("id")
        var id: String = "",
        @SerializedName("image_urls")
        val imageUrls: List<String> = listOf(),
        @SerializedName("is_landing_page")
        val isLandingPage: Boolean = false,
        @SerializedName("price")
        val price: String = "",
        @SerializedName("retailer_name")
        val retailerName: String = "",
        @SerializedName("retailer_product_link")
        val retailerProductLink: String = "",
        @SerializedName("sku")
        val sku: String = "",
        @SerializedName("title")
        val title: String = ""
    ) : Serializable
}
