/*
 * Holds one sale entry that Gson fills from snake_case JSON keys, with empty or zero defaults,
 * plus derived keys for row identity and for matching by brand or hashtag.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import com.google.gson.annotations.SerializedName

data class BrandSaleItem(
    @SerializedName("brand_name")
    val brandName: String = "",
    @SerializedName("retailer_id")
    val retailerId: Int = 0,
    @SerializedName("sale_details")
    val saleDetails: String = "",
    @SerializedName("search_term")
    val searchTerm: String = "",
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("product_url")
    val productUrl: String = "",
    @SerializedName("hashtag")
    val hashtag: String = "",
    @SerializedName("product_image_url")
    val productImageUrl: String = "",
    @SerializedName("brand_image_url")
    val brandImageUrl: String = ""
) {
    /**
     * Joins retailer and product URL, so entries sharing both get the same id, e.g. 12 and "/p"
     * give "12-/p".
     */
    val id: String
        get() = "$retailerId-$productUrl"

    /**
     * Same key that grouping and the view model compare.
     */
    val normalizedBrandName: String
        get() = brandName.normalizedBrandKey()

    /**
     * " #Spring" becomes "Spring"; only one leading # is removed.
     */
    val normalizedHashtag: String
        get() = hashtag.trim().removePrefix("#")
}
