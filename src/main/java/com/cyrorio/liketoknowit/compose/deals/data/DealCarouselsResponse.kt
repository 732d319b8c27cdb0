package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails

/**
 * A page of deal carousels (GET deal_carousels, grouped by creator or retailer) with the deal
 * products, product details and profiles they refer to; Gson fills it by the JSON keys.
 */
data class DealCarouselsResponse(
    @SerializedName("deal_carousels")
    var dealCarousels: ArrayList<DealCarousels>? = arrayListOf(),
    @SerializedName("deal_products")
    var dealProducts: ArrayList<DealProducts> = arrayListOf(),
    @SerializedName("product_details")
    var productDetails: ArrayList<ProductDetails> = arrayListOf(),
    @SerializedName("profiles")
    var profiles: ArrayList<Profiles> = arrayListOf(),
    @SerializedName("meta")
    var meta: Meta? = Meta()
)
