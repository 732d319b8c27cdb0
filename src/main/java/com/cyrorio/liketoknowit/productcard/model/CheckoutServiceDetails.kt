package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

/**
 * Body of a checkout request for one variant of a retailer product.
 */
class CheckoutServiceDetails(
    @SerializedName("retailer_id") var retailerId: String? = null,
    @SerializedName("retailer_product_variant_id") var retailerProductVariantId: String? = null,
    @SerializedName("quantity") var quantity: Int = 1,
)
