/*
 * Gson target for one deals response, grouping deal products, product details, profiles and paging
 * metadata.
 */
package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails

/**
 * Every property has a default, so construction needs no arguments and the lists start empty.
 */
data class DealProductsResponse(
    @SerializedName("deal_products")
    var dealProducts: ArrayList<DealProducts> = arrayListOf(),
    @SerializedName("product_details")
    var productDetails: ArrayList<ProductDetails> = arrayListOf(),
    @SerializedName("profiles")
    var profiles: ArrayList<Profiles> = arrayListOf(),
    @SerializedName("meta")
    var meta: Meta? = Meta()
)
