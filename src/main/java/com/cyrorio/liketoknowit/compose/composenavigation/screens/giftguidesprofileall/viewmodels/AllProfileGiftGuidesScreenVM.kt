/*
 * Holds the state for the all-gift-guides screen: it builds the grid's page view model and
 * connects gift-guide clicks to navigation. For the PRODUCT_SET and GIFT_GUIDE subtypes, a click
 * shows a loading indicator, fetches the guide's products on the IO scope, caches the guide in
 * memory, hides the indicator and opens the content page. For other subtypes, a click opens the
 * content page at once. loadData copies a state's fields onto the page view model and then asks it
 * to fetch.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall.viewmodels

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.giftguide.profileallpage.viewmodels.GiftGuidesProfileAllPageVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import common.CoroutineScope

import kotlinx.coroutines.launch

import memorycache.MemoryCache

import timber.log.Timber

class AllProfileGiftGuidesScreenVM(val owner: LifecycleOwner?, val rsAccountId: String = "", val profileId: String = "", val forceRefresh: Boolean = false, val subtype: String = "") {
    var giftGuidesProfileAllPageVM: GiftGuidesProfileAllPageVM

    init {
        // The click lambda reads giftGuidesProfileAllPageVM and its current subtype. This works
        // only if the lambda runs after this assignment finishes.
        giftGuidesProfileAllPageVM = GiftGuidesProfileAllPageVM(
            owner,
            rsAccountId,
            profileId,
            forceRefresh,
            onGiftGuideClick = { giftGuide, _ ->
                val currentSubtype = giftGuidesProfileAllPageVM.subtype
                Timber.d("onGiftGuideClick -> subtype: $currentSubtype, collectionId: ${giftGuide.collectionId}, profileId: ${giftGuide.profileId}")
                
                // If it's a product_set or gift_guide subtype, fetch products first
                if (currentSubtype == "PRODUCT_SET" || currentSubtype == "GIFT_GUIDE") {
                    ScreenNavigation.showLoading()
                    CoroutineScope.ioScope.launch {
                        try {
                            Timber.d("onGiftGuideClick -> fetching products for ${giftGuide.collectionId}")
                            val useNetwork = IsFeatureFlag.useNetworkCache()
                            // Fetch the products for this gift guide
                            giftGuide.fetchProducts(false,useNetwork)
                            Timber.d("onGiftGuideClick -> fetched ${giftGuide.products.size} products")
                            
                            // Add the gift guide with products to memory cache
                            MemoryCache.generalMemoryCache.addGiftGuide(giftGuide, false)
                            
                            // Navigate to content page
                            Timber.d("onGiftGuideClick -> navigating with rsAccountId: $rsAccountId, profileId: ${giftGuide.profileId}")

                            ScreenNavigation.hideLoading()
                            // This path passes the screen's own rsAccountId. The immediate path
                            // below passes the guide's profile rsAccountId instead.
                            ScreenNavigation.showGiftGuideContentPage(owner, rsAccountId, giftGuide.collectionId.toString(), giftGuide.profileId.toString())

                        } catch (e: Exception) {
                            // A failure in the fetch or the caching lands here. The indicator is
                            // hidden and no navigation happens.
                            Timber.e("onGiftGuideClick -> error: ${e.message}")
                            ScreenNavigation.hideLoading()
                        }
                    }
                } else {
                    // For other subtypes, navigate immediately
                    ScreenNavigation.showGiftGuideContentPage(
                        owner,
                        giftGuide.profile.rsAccountId.toString(),
                        giftGuide.collectionId.toString(),
                        giftGuide.profileId.toString()
                    )
                }
            },
            subtype = subtype
        )
    }

    /**
     * The values come from the state argument, not from this object's constructor. The owner
     * argument, not the stored one, is what the page view model loads with.
     */
    fun loadData(state: AllProfileGiftGuidesScreenVM, owner: LifecycleOwner) {
        giftGuidesProfileAllPageVM.apply {
            rsAccountId = state.rsAccountId
            profileId = state.profileId
            forceRefresh = state.forceRefresh
            subtype = state.subtype
            fetchData { giftGuidesProfileAllPageVM.loadData(owner) }
        }
    }

    companion object {
        /**
         * Builds the "/page/AllProfileGiftGuidesScreen" path and fills the other three
         * TrackingInfo fields with the same name.
         */
        const val trackingName = "AllProfileGiftGuidesScreen"
        val trackingInfo = TrackingInfo(
            "/page/$trackingName",
            "$trackingName", "$trackingName", "$trackingName"
        )
    }
}
