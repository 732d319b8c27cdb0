/*
 * Runs a brand search for a fixed query off the main thread and publishes the results into Compose
 * state. It then prefetches follower status for the returned brand ids. Impression reporting is
 * deduplicated per Brand through the flag stored on that Brand.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import api.brands.Brands

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM

import common.CoroutineScope

import models.brands.request.BrandSearchRequest
import models.brands.response.brand.Brand
import models.brands.response.search.BrandSearch
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

import kotlinx.coroutines.launch

import timber.log.Timber

class MatchingBrandsVM(val searchQuery: String = "") : IBaseVM {
    val brands: MutableState<List<Brand>> = mutableStateOf(listOf())

    fun searchMatchingBrands() {
        // Runs on the shared IO scope, so brands is written from this coroutine and not from the
        // caller's thread.
        CoroutineScope.ioScope.launch {
            Brands.searchBrands(
                    BrandSearchRequest(searchQuery)
            ).run {
                // The cast throws ClassCastException inside the coroutine if data is non-null and
                // not a BrandSearch.
                val data = this.data as BrandSearch?
                Timber.d("searchMatchingBrands size: ${data?.brands?.size}")

                // A null or empty result returns early, so brands keeps its previous value and is
                // not cleared.
                if (data?.brands.isNullOrEmpty()) {
                    return@launch
                }
                Timber.d("searchMatchingBrands 1st result: ${data?.brands?.get(0)}")

                brands.value = data?.brands?.toMutableList() ?: emptyList()

                // Prefetch follower status for the found brands
                val brandIds = (data?.brands ?: emptyList())
                    .mapNotNull { it.id }
                    .distinct()
                if (brandIds.isNotEmpty()) {
                    // A prefetch failure is only logged, and the search results already published
                    // stay in place.
                    try {
                        FollowingListFlow.fetchFollowers(
                            profileIds = brandIds,
                            followerType = FollowingFollowerType.BRAND
                        )
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to prefetch follower status for brands")
                    }
                }
            }
        }
    }

    /**
     * Brands with no name or id are not reported and stay unflagged, so a later call can still
     * send the event once both are set.
     */
    fun sendBrandImpressionEvent(brand: Brand) {
        val brandName = brand.brandName
        val brandId = brand.id
        if (brandName != null && brandId != null && !brand.impressionEventHasBeenSent) {
            brand.impressionEventHasBeenSent = true
            EventTrackingManager.onBrandImpressionVisible(
                brandName,
                brandId,
                "search"
            )
        }
    }
}
