/*
 * Gson model of a retailer's extraction rule for one domain: lists of CSS selectors for the price,
 * the product name and the image address, keyed by the JSON names in the annotations.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Wraps the JSON "rule" object: where a retailer's product pages show the product's price, name
 * and image, as CSS selectors tried in list order.
 */
data class ApiResponseRetailerRulesRule(
    @SerializedName("rule")
    var rule: Rule = Rule()
) : Serializable {

    /**
     * Every parameter has a default, so Kotlin gives the class a no-argument constructor, and keys
     * absent from the JSON leave empty strings and empty lists.
     */
    data class Rule(
        @SerializedName("id")
        var id: String = "",
        @SerializedName("domain")
        var domain: String = "",
        @SerializedName("price_selectors")
        var priceSelectors: MutableList<String> = mutableListOf(),
        @SerializedName("product_name_selectors")
        var productNameSelectors: MutableList<String> = mutableListOf(),
        @SerializedName("image_url_selectors")
        var imageUrlSelectors: MutableList<String> = mutableListOf()
    ) : Serializable
}
