/*
 * Keeps a profile tab's followed-brands list as Compose state and pages it in from the brands API.
 * ensureLoaded starts the first fetch once, refresh restarts without a cursor, and
 * loadMoreIfNeeded asks for the next page when the list is scrolled near its end. All three go
 * through loadPage, which fetches on the IO scope and applies list, cursor and flag changes on the
 * main scope. handleBrandChange patches the list after follow or unfollow events, and reset
 * returns the state to its starting values.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import api.brands.Brands

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.brands.response.brand.Brand
import models.flows.flowlistchange.FlowListChangeType

import org.koin.core.component.KoinComponent

import timber.log.Timber

class ConsumerProfileBrandsVM : KoinComponent {
    val brands = mutableStateListOf<Brand>()
    val loading = mutableStateOf(false)
    val isLoadingMore = mutableStateOf(false)
    /**
     * Consumer profile-only: Posts/Followed Shopper/Brands reveal on the initial profile load,
     * never on pull-to-refresh.
     */
    val isInitialConsumerProfileBrandsRevealComplete = mutableStateOf(false)

    /** Bumped to ask this tab's list to scroll back to the top. */
    val scrollToTopGenerations = mutableStateOf(0)

    /**
     * Observers react to the value changing, not to the number itself.
     */
    fun requestScrollToTop() { scrollToTopGenerations.value++ }

    /**
     * Null means the first page is wanted or no further page exists.
     */
    private var nextCursor: String? = null

    /** Whether the brands endpoint gave a cursor for a further page. */
    val hasMoreBrands: Boolean get() = !nextCursor.isNullOrBlank()
    /**
     * Set by ensureLoaded and refresh and cleared only by reset, so ensureLoaded fetches at most
     * once until reset.
     */
    private var loadRequested = false
    /**
     * When this is non-blank, loadPage fetches that user's followed brands; otherwise it calls
     * fetchFollowedBrands with no user id.
     */
    var publicProfileBrandsUserId: String? = null

    fun ensureLoaded() {
        if (loadRequested) return
        loadRequested = true
        loadPage(reset = true)
    }

    fun refresh() {
        loadRequested = true
        nextCursor = null
        loadPage(reset = true)
    }

    fun loadMoreIfNeeded(lastVisibleIndex: Int) {
        val next = nextCursor
        if (next.isNullOrBlank() || loading.value) return
        // With 20 brands loaded, a last visible index of 17 or more starts the next page.
        if (lastVisibleIndex >= brands.size - 3) {
            isLoadingMore.value = true
            loadPage(reset = false)
        }
    }

    fun markInitialConsumerProfileBrandsRevealComplete() {
        isInitialConsumerProfileBrandsRevealComplete.value = true
    }

    /**
     * True once the reveal has finished, once any brands exist, or once a requested load has
     * ended, even with no brands or after a failure.
     */
    fun isInitialConsumerProfileBrandsRevealContentReady(): Boolean {
        if (isInitialConsumerProfileBrandsRevealComplete.value) return true
        if (brands.isNotEmpty()) return true
        return loadRequested && !loading.value
    }

    private fun loadPage(reset: Boolean) {
        // A call made while a fetch is running is dropped, not queued.
        if (loading.value) return
        if (reset) isLoadingMore.value = false
        loading.value = true
        CoroutineScope.ioScope.launch {
            try {
                val cursor = if (reset) null else nextCursor
                val response = publicProfileBrandsUserId?.takeIf { it.isNotBlank() }
                    ?.let { userId ->
                        Brands.fetchFollowedBrandsForUser(
                            userId = userId,
                            fetchBrands = true,
                            next = cursor,
                            useCacheFeatureFlag = true,
                        )
                    }
                    ?: Brands.fetchFollowedBrands(
                        fetchBrands = true,
                        next = cursor,
                        useCacheFeatureFlag = true,
                    )
                val result = response.data
                val followed = result?.first
                // A missing second value gives an empty page, and null entries are left out.
                val profiles: List<Brand> = result?.second?.profiles.orEmpty().filterNotNull()

                // Compose state is changed on the main scope. loading is cleared only here, so the
                // guard holds until the page is in the list.
                CoroutineScope.mainScope.launch {
                    if (reset) brands.clear()
                    brands.addAll(profiles)
                    // A blank cursor is stored as null, which makes hasMoreBrands false.
                    nextCursor = followed?.meta?.next?.takeIf { !it.isNullOrBlank() }
                    isLoadingMore.value = false
                    loading.value = false
                }
            } catch (e: Exception) {
                Timber.e(e, "ConsumerProfileBrandsVM loadPage")
                // On failure the list and cursor stay as they were, so a later loadMoreIfNeeded
                // retries the same cursor.
                CoroutineScope.mainScope.launch {
                    isLoadingMore.value = false
                    loading.value = false
                }
            }
        }
    }

    /**
     * Applies a brand follow/unfollow change to the local list.
     * Fetches newly-followed brand by id when missing from local list.
     */
    suspend fun handleBrandChange(changeType: FlowListChangeType, profileId: String) {
        when (changeType) {
            FlowListChangeType.REMOVE -> {
                // The count is only logged; the removal runs later on the main scope.
                val matched = brands.count { it.id == profileId }
                Timber.d("ConsumerProfileBrandsVM handleBrandChange REMOVE id=%s matched=%d", profileId, matched)
                CoroutineScope.mainScope.launch {
                    brands.removeAll { it.id == profileId }
                }
            }
            FlowListChangeType.ADD -> {
                // This early check skips the network call when the brand is already listed.
                if (brands.any { it.id == profileId }) {
                    Timber.d("ConsumerProfileBrandsVM handleBrandChange ADD id=%s already present", profileId)
                    return
                }
                try {
                    val resp = Brands.fetchBrandById(id = profileId, useCacheFeatureFlag = true)
                    val brand = resp.data?.profiles?.firstOrNull()
                    if (brand == null) {
                        Timber.w("ConsumerProfileBrandsVM handleBrandChange ADD id=%s fetchBrandById returned null", profileId)
                        return
                    }
                    Timber.d("ConsumerProfileBrandsVM handleBrandChange ADD id=%s brand=%s", profileId, brand.brandName)
                    CoroutineScope.mainScope.launch {
                        // Checked again because a page load or another ADD may have inserted the
                        // same id while the fetch ran.
                        if (brands.none { it.id == brand.id }) {
                            brands.add(0, brand)
                        }
                    }
                } catch (e: Exception) {
                    Timber.w(e, "ConsumerProfileBrandsVM handleBrandChange ADD id=%s", profileId)
                }
            }
            else -> {}
        }
    }

    /**
     * Clearing loadRequested lets the next ensureLoaded call fetch again.
     */
    fun reset() {
        brands.clear()
        loading.value = false
        isLoadingMore.value = false
        nextCursor = null
        loadRequested = false
        isInitialConsumerProfileBrandsRevealComplete.value = false
        scrollToTopGenerations.value = 0
    }
}
