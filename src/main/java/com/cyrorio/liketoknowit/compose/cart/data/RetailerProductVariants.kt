package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * A retailer's variant (size, colour...) of a product in a cart: prices as strings, stock
 * (quantity, a string), availability, image and title (the variant's sku label).
 */
data class RetailerProductVariants(
    @SerializedName("id"           ) var id           : String?  = null,
    @SerializedName("title"        ) var title        : String?  = null,
    @SerializedName("price"        ) var price        : String?  = null,
    @SerializedName("sale_price"   ) var salePrice    : String?  = null,
    @SerializedName("quantity"     ) var quantity     : String?  = null,
    @SerializedName("availability" ) var availability : Boolean? = null,
    @SerializedName("image_url"    ) var imageUrl     : String?  = null
)
