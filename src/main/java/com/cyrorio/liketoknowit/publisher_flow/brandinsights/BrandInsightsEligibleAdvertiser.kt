package com.cyrorio.liketoknowit.publisher_flow.brandinsights

/**
 * An advertiser candidate for Brand Insights eligibility, so any model that carries an
 * advertiserId can be adapted into it and pass through [BrandInsightsEligibility] uniformly.
 *
 * [advertiserName] is optional and only used for display; it is not part of the eligibility
 * rule. [logoImageUrl]/[websiteUrl] are optional display-only fallbacks.
 */
data class BrandInsightsEligibleAdvertiser(
    val advertiserId: String,
    val advertiserName: String = "",
    val logoImageUrl: String? = null,
    val websiteUrl: String? = null
)
