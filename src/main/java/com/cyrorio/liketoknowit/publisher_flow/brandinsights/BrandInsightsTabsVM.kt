/*
 * Keeps the selected tab as Compose state and creates each advertiser's BrandInsightsVM on first
 * use, cached by advertiserId.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import androidx.compose.runtime.mutableStateOf

class BrandInsightsTabsVM(
    val advertisers: List<BrandInsightsEligibleAdvertiser>,
) {
    val selectedIndex = mutableStateOf(0)

    private val vmCache = mutableMapOf<String, BrandInsightsVM>()

    private fun vmFor(advertiser: BrandInsightsEligibleAdvertiser): BrandInsightsVM =
        vmCache.getOrPut(advertiser.advertiserId) {
            BrandInsightsVM(
                advertiser.advertiserId,
                advertiser.advertiserName,
                advertiser.logoImageUrl,
                advertiser.websiteUrl
            )
        }

    val selectedVm: BrandInsightsVM?
        get() = advertisers.getOrNull(selectedIndex.value)?.let { vmFor(it) }

    fun select(index: Int) {
        // Out-of-range indexes are ignored.
        if (index in advertisers.indices) selectedIndex.value = index
    }
}
