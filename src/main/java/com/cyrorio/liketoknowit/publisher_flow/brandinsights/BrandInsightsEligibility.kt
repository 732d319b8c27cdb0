package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.CommissionProfileStore

/**
 * Centralized eligibility gate for Brand Insights, derived from the commission profile store,
 * so the "which advertisers qualify" rule lives in one place.
 *
 * Debug override: when [BrandInsightsDebug.isForceEligibleEnabled] is true, every advertiser is
 * considered eligible so Brand Insights surfaces can be exercised without a real commission
 * profile.
 */
public object BrandInsightsEligibility {
    // Replaceable override for forcing eligibility; defaults to the debug toggle.
    internal var forceEligibleOverride: () -> Boolean = { BrandInsightsDebug.isForceEligibleEnabled() }

    /** True when the advertiser qualifies per the commission profile store, subject to debug override. */
    public fun isEligible(advertiserId: String): Boolean {
        // A blank id is rejected before the debug override, so forcing eligibility never admits an
        // empty id.
        if (advertiserId.isBlank()) return false
        // When the override is on, the commission profile store is never consulted.
        if (forceEligibleOverride()) return true
        // The store lookup keys on the raw id string, so ids must match the stored form exactly.
        return CommissionProfileStore.isEligible(advertiserId)
    }

    /**
     * First eligible advertiser in [candidates] (preserving candidate order), or null.
     */
    public fun firstEligible(candidates: List<BrandInsightsEligibleAdvertiser>): BrandInsightsEligibleAdvertiser? =
        candidates.firstOrNull { isEligible(it.advertiserId) }

    /** Eligible subset of [candidates], deduped by advertiserId, preserving order. */
    public fun eligibleAdvertisers(candidates: List<BrandInsightsEligibleAdvertiser>): List<BrandInsightsEligibleAdvertiser> =
        candidates.filter { isEligible(it.advertiserId) }.distinctBy { it.advertiserId }
}
