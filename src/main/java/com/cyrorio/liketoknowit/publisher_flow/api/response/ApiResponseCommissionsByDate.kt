package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Commissions of a period: the summary of the whole period.
 */
data class ApiResponseCommissionsByDate(
    @SerializedName("summary") var summary: CommissionSummary? = null
) : Serializable
