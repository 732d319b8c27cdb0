package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

/**
 * One buyable variant of a retailer product.
 */
class Variants(
    @SerializedName("id") var id: String = "",
    @SerializedName("title") var title: String? = null,
    @SerializedName("price") var price: Double? = null,
    @SerializedName("available") var available: Boolean = false,
)
