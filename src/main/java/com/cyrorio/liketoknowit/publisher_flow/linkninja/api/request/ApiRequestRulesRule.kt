/*
 * Holds one domain's rule as request data: lists of selector strings for price, product name and
 * image URL, each written under its annotated key.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All properties are mutable with empty defaults, so a rule can start blank.
 */
data class ApiRequestRulesRule(
        @SerializedName("price_selectors") var priceSelectors: List<String> = emptyList(),
        @SerializedName("domain") var domain: String = "",
        @SerializedName("product_name_selectors") var productNameSelectors: List<String> = emptyList(),
        @SerializedName("image_url_selectors") var imageUrlSelectors: List<String> = emptyList()
): Serializable
