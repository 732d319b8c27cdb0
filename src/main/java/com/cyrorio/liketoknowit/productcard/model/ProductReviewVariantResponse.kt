/*
 * Gson model wrapping the retailer product read from "retailer_product".
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

data class ProductReviewVariantResponse(
    @SerializedName("retailer_product")
    var retailerProduct: RetailerProduct? = RetailerProduct()
)
