/*
 * Wraps the period's product summaries in a results object; toLegacyProductSummary fills it with a
 * single summary row of totals.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The product summary of a period.
 */
data class ApiResponseProductSummary(
    @SerializedName("results") var results: Results? = null
) : Serializable {

    data class Results(
        @SerializedName("summary") var summary: List<ProductSummary>? = null
    ) : Serializable
}
