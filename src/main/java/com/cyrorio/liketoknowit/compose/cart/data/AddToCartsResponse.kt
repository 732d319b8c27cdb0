/*
 * Holds the parsed reply to an add-to-cart request: Gson fills each property from the JSON key in
 * its @SerializedName, giving the cart and lists of related items, retailers, variants and
 * products.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Each parameter has a default, so a missing list stays empty rather than null.
 */
data class AddToCartsResponse(
    @SerializedName("cart"                 ) var cart                     : Cart?                          = Cart(),
    @SerializedName("cart_items"           ) var cartItems                : ArrayList<CartItems>           = arrayListOf(),
    @SerializedName("retailers"            ) var retailers                : ArrayList<Retailers>           = arrayListOf(),
    @SerializedName("retailer_product_variants" ) var retailerProductVariants  : ArrayList<RetailerProductVariants>    = arrayListOf(),
    @SerializedName("product_details"      ) var productDetails           : ArrayList<ProductDetails>      = arrayListOf(),
    @SerializedName("catalog_retailer_products") var catalogRetailerProducts  : ArrayList<CatalogRetailerProducts>   = arrayListOf()
)
