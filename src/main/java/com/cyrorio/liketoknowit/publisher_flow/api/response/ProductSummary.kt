package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Product clicks, sales and the commission they earned over a period, as shown to the creator.
 */
data class ProductSummary(
    @SerializedName("clicks") var clicks: String? = null,
    @SerializedName("sales") var sales: String? = null,
    @SerializedName("local_formatted_commission_amount") var localFormattedCommissionAmount: String? = null
) : Serializable
