package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The creator's commissions over a period: the total and its currency.
 */
data class CommissionSummary(
    @SerializedName("total") var total: String = "0",
    @SerializedName("currency") var currency: String = "USD"
) : Serializable
