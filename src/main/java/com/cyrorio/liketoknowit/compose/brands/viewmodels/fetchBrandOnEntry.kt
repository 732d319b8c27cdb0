/*
 * Loads the brand whose id is pending in showThisBrandIdOnEntry and publishes its first profile.
 * It then returns only after every dependent detail load has finished.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import api.brands.Brands
import kotlinx.coroutines.coroutineScope

suspend fun fetchBrandOnEntry(state: BrandProfileVM) {
    val brandId = state.showThisBrandIdOnEntry.value
    if (brandId == null) {
        return
    }
    val brandProfile = Brands.fetchBrandById(brandId, true).data?.profiles?.firstOrNull()
    if (brandProfile == null) {
        return
    }
    state.brand.value = brandProfile
    // A profile without an id leaves the following flow with an empty profile id.
    state.followingInteractionPillState.followingFlow.profileId = brandProfile.id ?: ""
    coroutineScope {
        loadBrandDetails(state, brandProfile, brandId)
    }
}
