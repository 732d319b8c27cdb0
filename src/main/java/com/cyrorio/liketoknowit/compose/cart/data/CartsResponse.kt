/*
 * Holds the carts payload as flat sibling lists that refer to each other by id instead of nesting.
 * A cart item carries retailer variant, product details and catalog product ids, which are looked
 * up in the other lists. Every list starts empty when the object is built without arguments, so an
 * instance with no data is already a valid carts state.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * The carts list (GET carts/?includes[]=...): every cart of the user with the items, retailers,
 * variants, product details and catalog products they refer to by id. Gson fills it by the
 * serialized names, as AddToCartsResponse; the cart screen merges add/update responses into it.
 */
data class CartsResponse(
    @SerializedName("carts"                ) var carts                    : ArrayList<Cart>                = arrayListOf(),
    @SerializedName("cart_items"           ) var cartItems                : ArrayList<CartItems>           = arrayListOf(),
    @SerializedName("retailers"            ) var retailers                : ArrayList<Retailers>           = arrayListOf(),
    @SerializedName("retailer_product_variants" ) var retailerProductVariants  : ArrayList<RetailerProductVariants>    = arrayListOf(),
    @SerializedName("product_details"      ) var productDetails           : ArrayList<ProductDetails>      = arrayListOf(),
    @SerializedName("catalog_retailer_products") var catalogRetailerProducts  : ArrayList<CatalogRetailerProducts>   = arrayListOf()
) {
    /**
     * success() is just an all-empty instance, so having no carts is a normal result rather than
     * an error.
     */
    companion object {
        /** A successful response without carts: the state of a user whose carts are empty. */
        fun success(): CartsResponse = CartsResponse()
    }
}
