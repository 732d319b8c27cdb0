/*
 * Gson model for one product review record, mapping snake_case JSON keys to camelCase properties
 * that default to empty strings.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ProductReviews(
    @SerializedName("id") var id: String? = "",
    @SerializedName("account_id") var accountId: String? = "",
    @SerializedName("product_id") var productId: String? = "",
    @SerializedName("retailer_product_id") var retailerProductId: String? = "",
    @SerializedName("attributes") var attributes: ArrayList<Attributes> = arrayListOf(),
    @SerializedName("description") var description: String? = "",
    @SerializedName("created_at") var createdAt: String? = "",
    @SerializedName("updated_at") var updatedAt: String? = ""
)
