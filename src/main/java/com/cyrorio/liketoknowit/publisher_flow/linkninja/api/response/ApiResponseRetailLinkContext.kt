/*
 * Models a JSON body holding one retail link context: commission, eligibility flags and reason
 * code, retailer identity, rule ID and user authorization, with Gson mapping each snake_case key
 * through SerializedName.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so Kotlin emits a no-argument constructor, and fields missing from
 * the JSON keep these defaults.
 */
data class ApiResponseRetailLinkContext(
    @SerializedName("retail_link_context")
    val retailLinkContext: RetailLinkContext = RetailLinkContext()
) : Serializable {
    /**
     * Must stay Serializable as well, or Java serialization of the outer object fails on this
     * field.
     */
    data class RetailLinkContext(
        @SerializedName("commission")
        val commission: Float = 0f,
        @SerializedName("has_promotions")
        val hasPromotions: Boolean = false,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("ineligible_reason_code")
        val ineligibleReasonCode: String = "",
        @SerializedName("page_eligible")
        val pageEligible: Boolean = false,
        @SerializedName("retailer_id")
        val retailerId: Int = 0,
        @SerializedName("retailer_name")
        val retailerName: String = "",
        @SerializedName("rule_id")
        val ruleId: String = "",
        @SerializedName("site_eligible")
        val siteEligible: Boolean = false,
        @SerializedName("user_authorized")
        val userAuthorized: Boolean = false
    ) : Serializable
}
