package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * One item of a cart: the chosen retailer variant and its quantity, with the ids of the product
 * details, catalog product and the content (post, creator) it was added from, as the add-to-cart
 * request sends them (api.cart.AddToCartPostRequest).
 */
data class CartItems(
    @SerializedName("id"                          ) var id                       : String? = null,
    @SerializedName("retailer_product_variant_id" ) var retailerProductVariantId : String? = null,
    @SerializedName("product_variant_id"          ) var productVariantId         : String? = null,
    @SerializedName("quantity"                    ) var quantity                 : Int?    = null,
    @SerializedName("product_details_id"          ) var productDetailsId         : String? = null,
    @SerializedName("catalog_retailer_product_id" ) var catalogRetailerProductId : String? = null,
    @SerializedName("content_product_id"          ) var contentProductId         : String? = null,
    @SerializedName("content_source_id"           ) var contentSourceId          : String? = null,
    @SerializedName("creator_account_id"          ) var creatorAccountId         : String? = null
)
