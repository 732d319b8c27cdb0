/*
 * Gson fills productReviews from "product_reviews"; the list stays empty when that key is absent.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.google.gson.annotations.SerializedName

/**
 * Creators' reviews of products.
 */
class ApiResponseReviews {
    @SerializedName("product_reviews")
    var productReviews: List<ProductReviews> = emptyList()
}
