/*
 * Loads and holds the gift guides for one category on a browse-all page. fetchData clears the
 * loaded flag and asks the repository for the category's guides on the IO scope, then calls its
 * callback. loadData reads the guides from the memory cache, swaps in a fresh grid view model and
 * sets the loaded flag. The loaded flag and the reveal flag together decide when content counts as
 * ready.
 */
package com.cyrorio.liketoknowit.compose.giftguide.browseallpage.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.viewmodels.VerticalGiftGuidesGridVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope
import common.Repo

import kotlinx.coroutines.async

import memorycache.MemoryCache

import models.GiftGuide
import models.GiftGuideCategory

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GiftGuideBrowseAllPageVM(var category: GiftGuideCategory?, var type: String = "recipient", var owner: LifecycleOwner?, var isSkinny: Boolean = true, var onGiftGuideClick: (GiftGuide, List<LtkWithProduct>) -> Unit = {_,_->}, var onShopAllGuideClick: () -> Unit = {}): KoinComponent {
    private val repo: Repo by inject()
    var giftGuides = mutableStateListOf<GiftGuide>()
    // Starts with the empty guide list; loadData later replaces both the list and this grid model.
    var verticalGiftGuidesGridVM = mutableStateOf(VerticalGiftGuidesGridVM(giftGuides, owner, 0, 0.dp, null, true, false, category))
    val isLoaded = mutableStateOf(false)
    val isInitialGiftGuideBrowseAllRevealComplete = mutableStateOf(false)

    /** Marks the initial Gift Guide Browse All reveal as finished. */
    fun markInitialGiftGuideBrowseAllRevealComplete() {
        isInitialGiftGuideBrowseAllRevealComplete.value = true
    }

    /**
     * True once the fetch finished or the initial reveal completed.
     */
    fun isInitialGiftGuideBrowseAllRevealContentReady(): Boolean =
        isInitialGiftGuideBrowseAllRevealComplete.value || isLoaded.value

    // whenDone runs from invokeOnCompletion once the job ends in any way: after a fetch, after a
    // swallowed exception, or at once when category is null. It may run on the thread that
    // completed the job.
    fun fetchData(whenDone: () -> Unit) {
        ScreenNavigation.globalSearchHeaderState.value.hideGlobalSearchResults()
        ScreenNavigation.globalSearchHeaderState.value.showGlobalSearch()
        isLoaded.value = false
        CoroutineScope.ioScope.async {
            try {
                if (category != null) {
                    // category is a var, so it can't be smart-cast; the elvis fallback only
                    // satisfies the non-null parameter type.
                    repo.fetchAllGiftGuidesByCategory(category = category ?: GiftGuideCategory(), useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(), isSkinny = isSkinny)
                }
            } catch (e: Exception) {
            }
        }.invokeOnCompletion { whenDone() }
    }

    fun loadData() {
        // Update mutable state list
        giftGuides = MemoryCache.generalMemoryCache.fetchAllGiftGuides(category ?: GiftGuideCategory(), true).toMutableStateList()
        verticalGiftGuidesGridVM.value = VerticalGiftGuidesGridVM(giftGuides, owner, 0, 0.dp, null, true, false, category)

        // From here isInitialGiftGuideBrowseAllRevealContentReady returns true.
        isLoaded.value = true
        ScreenNavigation.hideLoading()
    }

    companion object {
        const val trackingName: String = "gift-guide-details"
        /**
         * Each name derives from trackingName, so the navigation name becomes
         * "/page/gift-guide-details".
         */
        val trackingInfo: TrackingInfo = TrackingInfo(
            trackNavigationName = "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName,
        )
    }
}
