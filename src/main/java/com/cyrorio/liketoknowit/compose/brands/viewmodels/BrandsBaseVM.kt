/*
 * Holds the brand list and brand search results for brand screens, and loads them from the brands
 * and autocomplete APIs. loadBrands fetches recommendation pages on the IO scope, using meta.next
 * as the cursor. It pairs each recommendation with its brand and hands the built items to
 * addBrandItems, which publishes a de-duplicated list through brandItems. checkLoadNextPage asks
 * for the next page whenever no load is running. searchBrands turns brand suggestions into
 * MatchingBrandVM entries published through searchBrandItems, and both paths share the
 * loadingBrands flag.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import api.brands.BrandsApi

import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.brandbreakeritem.BrandBreakerItemContent
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import common.CoroutineScope
import common.api.Api

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import models.Meta
import models.brands.response.brand.Brand
import models.brands.response.recommendations.BrandRecommendations
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import models.searchassistservice.AutoCompleteRequest

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/** Shared state, network loads, pagination, and search for brand discovery lists and similar. */
open class BrandsBaseVM(
    val brandTileWidth: Dp = 120.dp,
    val brandTileHeight: Dp = 140.dp,
    val rounded: Dp = 10.dp,
    var numItems: Int = -1,
    var showFollowPill: Boolean,
    var storeReturnedItems: Boolean = false,
    var storeReturnItemsShowPill: Boolean = false,
    var pageLimit: Int = 20,
    var entryPoint: BrandsApi.Companion.BrandsEntryPoints,
    val followPillWidth: Dp = 100.dp,
    val followPillHeight: Dp = 30.dp,
    val followPillCornerRadius: Dp = 15.dp,
) {

    /**
     * Filled only when storeReturnedItems is set, using storeReturnItemsShowPill. It grows across
     * pages without de-duplication or the numItems cap, and only clearBrandItems empties it.
     */
    var returnedBrandItems: MutableList<ILazyItem> = mutableListOf()
    /**
     * Pagination cursor for loadBrands. Its next value goes out with each request, and the whole
     * Meta is replaced by the response's meta when one is present.
     */
    var meta: Meta = Meta()
    var loadNextPageIndex: MutableState<Int> = mutableStateOf(0)
    /**
     * Busy flag shared by paging and search. checkLoadNextPage starts no page while it is true,
     * and every success and failure path clears it.
     */
    var loadingBrands: MutableState<Boolean> = mutableStateOf(false)

    private val _brandItems = MutableStateFlow<List<ILazyItem>>(emptyList())
    val brandItems = _brandItems.asStateFlow()

    private val _searchBrandItems = MutableStateFlow<List<MatchingBrandVM>>(emptyList())
    val searchBrandItems = _searchBrandItems.asStateFlow()

    var searchMeta = Meta()

    /**
     * Resolved lazily through Koin on first access, not when the view model is constructed.
     */
    val api: Api by KoinJavaComponent.inject(Api::class.java)

    // Set once a brand load has been requested; lets the initial reveal proceed after that load ends.
    private var brandsLoadRequested = false
    /**
     * Once markInitialBrandsRevealComplete sets this, nothing here resets it, not even
     * clearBrandItems.
     */
    val isInitialBrandsRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Ready when the reveal already ran, when any item exists, or when a load was requested and
     * has finished even with no items. Before any loadBrands call, an empty list reports not
     * ready.
     */
    fun isInitialBrandsRevealContentReady(): Boolean {
        if (isInitialBrandsRevealComplete.value) return true
        if (_brandItems.value.isNotEmpty()) return true
        return brandsLoadRequested && !loadingBrands.value
    }

    /**
     * Marks the initial reveal of the brand list as done.
     */
    fun markInitialBrandsRevealComplete() {
        isInitialBrandsRevealComplete.value = true
    }

    fun clearBrandItems() {
        // updateBrandItems also resets loadNextPageIndex to 0 and clears loadingBrands.
        returnedBrandItems.clear()
        updateBrandItems(emptyList())
    }

    /**
     * A nonzero count becomes half the count rounded down: 20 items give 10, and 7 give 3. Zero
     * falls through to itemCount, so it stays 0.
     */
    fun updateLoadNextPageIndex(itemCount: Int): Int {
        return (itemCount != 0).nullIfFalse()?.let {
            (itemCount * 0.5).toInt()
        } ?: itemCount
    }

    fun updateBrandItems(passedBrandItems: List<ILazyItem>) {
        // Replaces the list on the calling thread, while addBrandItems publishes through
        // mainScope.
        _brandItems.update {
            passedBrandItems
        }

        loadNextPageIndex.value = 0
        loadNextPageIndex.value = updateLoadNextPageIndex(itemCount = passedBrandItems.size)
        loadingBrands.value = false
    }

    fun addBrandItems(passedBrandItems: List<ILazyItem>) {
        // Built from the list as it stands at call time, so the appended result is fixed before
        // the main-scope update runs.
        val newItems = _brandItems.value.toMutableList().also {
            it.addAll(passedBrandItems)
        }

        CoroutineScope.mainScope.launch {
            _brandItems.update {
                // Keeps the first item for each getItemKey(0). A brand already shown keeps its
                // position, and a repeat from a later page is dropped.
                val distinctById = newItems.distinctBy { it.getItemKey(0) }
                distinctById.toList()
            }
        }

        // Uses the size before de-duplication. With 20 existing items plus 20 new ones, 5 of them
        // repeats, the index becomes 20 while the list holds 35.
        loadNextPageIndex.value = updateLoadNextPageIndex(itemCount = newItems.size)
        loadingBrands.value = false
    }

    fun updateSearchBrandItems(passedItems: List<MatchingBrandVM>) {
        CoroutineScope.mainScope.launch {
            _searchBrandItems.update {
                passedItems
            }
        }

        // Cleared at once, possibly before the main-scope update has published the results.
        loadingBrands.value = false
    }

    /**
     * Runs loadBrands(false) only when no load or search is in flight, so calls made while busy
     * are ignored.
     */
    fun checkLoadNextPage() {
        val notLoadingBrands = (!loadingBrands.value).nullIfFalse()
        if (notLoadingBrands != null) {
            loadBrands(false)
        }
    }

    open fun searchBrands(searchQuery: String) {
        if (IsFeatureFlag.showBrandProfileAllElements()) {
            // Search runs only while searchMeta.next is set; searchMeta is never updated here, so
            // every search requests the first 20 results.
            if (searchMeta.next != null) {
                CoroutineScope.ioScope.launch {
                    try {
                        // Set inside the coroutine, so the flag can still read false just after
                        // searchBrands returns.
                        loadingBrands.value = true

                        val response = api.searchAssistService.fetchAutoCompleteResults(
                            autocompleteString = searchQuery,
                            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                            limit = 20
                        )

                        val autoCompleteResponse = AutoCompleteRequest.fromJsonString(jsonString = response)
                        // Only brand_profile suggestions are kept. A null parse result or null
                        // suggestions leaves the current search list untouched.
                        val filteredResults = autoCompleteResponse?.suggestions
                            ?.filter { it.type == "brand_profile" }

                        val brandItems = filteredResults
                            ?.map {
                                MatchingBrandVM(
                                    brand = Brand(
                                        brandName = it.name,
                                        id = it.id,
                                        logoImageUrl = it.imageUrl,
                                        websiteUrl = it.websiteUrl
                                    )
                                )
                            }

                        brandItems?.let {
                            updateSearchBrandItems(passedItems = it)

                            // Brands without an id still appear in the results but are left out of
                            // the follower lookup.
                            val brandIdList = it.mapNotNull { item -> item.brand.id }

                            // Launched as its own coroutine, so publishing results and clearing
                            // loadingBrands do not wait for the follower fetch.
                            if (brandIdList.isNotEmpty()) {
                                CoroutineScope.ioScope.launch {
                                    FollowingListFlow.fetchFollowers(
                                        profileIds = brandIdList,
                                        followerType = FollowingFollowerType.BRAND
                                    )
                                }
                            }
                        }

                        loadingBrands.value = false
                    } catch (e: Exception) {
                        // Failures are only logged, and the previous search list stays.
                        Timber.d("Error fetching brand search: ${e.message}")
                        loadingBrands.value = false
                    }
                }
            }
        } else {
            loadingBrands.value = false
        }

    }


    open fun loadBrands(clearBrandItems: Boolean = false) {
        if (IsFeatureFlag.showBrandProfileAllElements()) {
            // Set before the meta.next check, so a call that starts no request still lets
            // isInitialBrandsRevealContentReady report ready.
            brandsLoadRequested = true
            clearBrandItems.nullIfFalse()?.let {
                this.clearBrandItems()
                meta = Meta()
            }
            // No request is made when the cursor has no next value, which ends paging. After a
            // clear, the fresh Meta decides whether a first page is fetched.
            if (meta.next != null) {
                CoroutineScope.ioScope.launch {
                    try {
                        loadingBrands.value = true

                        val recs = BrandRecommendations().fromJsonString(
                            api.brandsApi.fetchBrandRecommendations(
                                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                                entryPoint = entryPoint,
                                limit = pageLimit,
                                next = meta.next
                            )
                        )
                        // The cursor advances only after a response parses. On an exception meta
                        // stays as it was, so the next checkLoadNextPage asks for the same page
                        // again.
                        recs.meta?.let { meta = it }

                        // numItems of -1 means unset, and the first response's recommendation
                        // count becomes the cap for every page. A first page of 12 caps each later
                        // page at 12 items; a first page of 0 caps them at 0.
                        if (numItems == -1) {
                            numItems = recs.recommendations?.size ?: 0
                        }

                        recs.recommendations?.let { recommendations ->
                            val brandIds = mutableListOf<String>()
                            recs.brands?.let { brands ->
                                val items = recommendations.mapNotNull { r ->
                                    val b = brands.firstOrNull { r.brandId == it.id }
                                    val id = b?.id
                                    if (b != null && id != null) {
                                        brandIds.add(id)
                                        b.followerFlow.updateProfileId(id)
                                        if (storeReturnedItems) {
                                            // Added before take(numItems), so returnedBrandItems
                                            // can receive more items than brandItems.
                                            returnedBrandItems.add(
                                                BrandBreakerItemContent(
                                                    state = BrandBreakerItemVM(
                                                        recommendationItem = r,
                                                        brandTileWidth = brandTileWidth,
                                                        brandTileHeight = brandTileHeight,
                                                        rounded = rounded,
                                                        brandDetails = b,
                                                        showFollowPill = storeReturnItemsShowPill,
                                                        followPillWidth = followPillWidth,
                                                        followPillHeight = followPillHeight,
                                                        followPillCornerRadius = followPillCornerRadius
                                                    )
                                                )
                                            )
                                        }
                                        BrandBreakerItemContent(
                                            BrandBreakerItemVM(
                                                recommendationItem = r,
                                                brandTileWidth = brandTileWidth,
                                                brandTileHeight = brandTileHeight,
                                                rounded = rounded,
                                                brandDetails = b,
                                                showFollowPill = showFollowPill,
                                                followPillWidth = followPillWidth,
                                                followPillHeight = followPillHeight,
                                                followPillCornerRadius = followPillCornerRadius,
                                            )
                                        )
                                    } else {
                                        null
                                    }
                                }
                                // The cap applies after matching, so it limits built items rather
                                // than raw recommendations.
                                addBrandItems(items.take(numItems))

                                CoroutineScope.ioScope.launch {
                                    // brandIds holds every matched id, including those cut by
                                    // take(numItems), and the fetch is launched even when the list
                                    // is empty.
                                    FollowingListFlow.fetchFollowers(
                                        profileIds = brandIds,
                                        followerType = FollowingFollowerType.BRAND
                                    )
                                }

                                // Cleared here when both recommendations and brands are
                                // present; other responses clear the flag after this block, and
                                // addBrandItems has already cleared it.
                                loadingBrands.value = false

                            }
                        }
                        loadingBrands.value = false
                    } catch (e: Exception) {
                        // Only logs and clears the flag; the list and cursor stay as they were.
                        Timber.d("Error fetching brand recommendations: ${e.message}")
                        loadingBrands.value = false
                    }
                }
            }
        } else {
            // With the flag off nothing loads and brandsLoadRequested stays false, so the reveal
            // waits on isInitialBrandsRevealComplete or existing items.
            loadingBrands.value = false
        }

    }

}
