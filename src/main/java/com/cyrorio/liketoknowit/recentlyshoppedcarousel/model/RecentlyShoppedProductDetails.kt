package com.cyrorio.liketoknowit.recentlyshoppedcarousel.model

import com.google.gson.annotations.SerializedName

/**
 * Body that records that the user went to a retailer for [productId] from creator [profileId].
 */
data class RecentlyShoppedProductDetails(
    @SerializedName("ltk_product_id") val productId: String,
    @SerializedName("profile_id") val profileId: String,
)
