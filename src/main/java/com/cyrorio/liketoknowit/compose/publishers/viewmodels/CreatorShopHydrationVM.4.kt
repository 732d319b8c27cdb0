package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import models.GiftGuide
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Holds a creator's product sets and gift guides, filling in missing cover photos before
 * publishing them to the UI state.
 */
class CreatorShopHydrationVM : KoinComponent {

    private val creatorId: MutableState<String?>
    private val productSets: SnapshotStateList<GiftGuide>
    private val giftGuides: SnapshotStateList<GiftGuide>

    private val feedFetchGeneration = AtomicLong(0)
    private val vmScope: CoroutineScope

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR
    }

    fun fetchProductSets() {
        vmScope.launch {
            fetchProductSetsAsync()
        }
    }

    internal suspend fun fetchProductSetsAsync() {
        // The generation is read before any network call, so a fetch that began earlier than a
        // newer one compares against an older value and its results are dropped.
        val generation = feedFetchGeneration.get()
        try {
            // With no creator selected, the fetch does nothing and the current list stays as it
            // is.
            val creatorId = creatorId.value ?: return
            val giftGuidesApi = api.giftGuides
            val giftGuideResponse = giftGuidesApi.fetchProductSetsByProfile(
                creatorId,
                "8",
                useNetworkCache = IsFeatureFlag.useNetworkCache()
            )
            // At most five results are kept; a null list leaves the existing product sets in
            // place.
            val refreshedProductSets = giftGuideResponse.giftGuides?.take(5) ?: return
            // coroutineScope waits until every cover-photo hydration has finished, so the list is
            // published only once all items are hydrated; failures inside hydration are caught
            // there and never cancel their siblings.
            coroutineScope {
                refreshedProductSets.forEach { productSet ->
                    launch { hydrateProductSetCoverPhotoUrlsIfMissing(productSet) }
                }
            }
            // Drop the results if a newer feed fetch has started meanwhile.
            if (isStaleFeedFetchGeneration(generation)) return
            // Clear and refill happen after the stale check so an outdated response never replaces
            // newer data.
            productSets.clear()
            productSets.addAll(refreshedProductSets)
        } catch (e: Exception) {
            Timber.d("fetchProductSetsAsync -> error: ${e.message}")
        }
    }

    private suspend fun hydrateProductSetCoverPhotoUrlsIfMissing(productSet: GiftGuide) {
        hydrateShopCollectionCoverPhotoUrlsIfMissing(productSet)
    }

    private suspend fun hydrateShopCollectionCoverPhotoUrlsIfMissing(giftGuide: GiftGuide) {
        // Items that already have cover photos are left untouched and cost no request.
        if (!giftGuide.coverPhotoUrls.isNullOrEmpty()) return
        val collectionId = giftGuide.collectionId?.takeIf { !it.isBlank() } ?: return
        try {
            val giftGuidesApi = api.giftGuides
            val productResponse = giftGuidesApi.fetchGiftGuidesProducts(
                collectionId,
                "4",
                "",
                giftGuide.subtype?.takeIf { !it.isBlank() } ?: "GIFT_GUIDE",
                giftGuide.profileId ?: "",
                true,
                IsFeatureFlag.useNetworkCache()
            )
            val coverPhotoUrls = productResponse.products
                ?.mapNotNull { product -> product.imageUrl?.takeIf { !it.isBlank() } }
                ?.take(4)
                ?: emptyList()
            // An empty result keeps the previous value instead of overwriting it with an empty
            // list.
            if (coverPhotoUrls.isNotEmpty()) {
                giftGuide.coverPhotoUrls = coverPhotoUrls
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation of the parent fetch still stops this child; only other
            // failures are logged and swallowed, leaving the cover photos unset.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "hydrateShopCollectionCoverPhotoUrlsIfMissing -> error for collectionId=$collectionId")
        }
    }

    fun fetchGiftGuides() {
        vmScope.launch {
            fetchGiftGuidesAsync()
        }
    }

    internal suspend fun fetchGiftGuidesAsync() {
        val generation = feedFetchGeneration.get()
        try {
            val creatorId = creatorId.value ?: return
            val giftGuidesApi = api.giftGuides
            val giftGuideResponse = giftGuidesApi.fetchGiftGuidesByProfile(
                creatorId,
                "8",
                useNetworkCache = IsFeatureFlag.useNetworkCache()
            )
            val refreshedGiftGuides = giftGuideResponse.giftGuides?.take(5) ?: return
            coroutineScope {
                refreshedGiftGuides.forEach { giftGuide ->
                    launch { hydrateShopCollectionCoverPhotoUrlsIfMissing(giftGuide) }
                }
            }
            // Drop the results if a newer feed fetch has started meanwhile.
            if (isStaleFeedFetchGeneration(generation)) return
            giftGuides.clear()
            giftGuides.addAll(refreshedGiftGuides)
        } catch (e: Exception) {
            Timber.d("fetchGiftGuidesAsync -> error: ${e.message}")
        }
    }

    internal fun shouldShortCircuitTrendingFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? {
        // An in-flight request takes precedence over a cursor match.
        if (isInFlight) {
            return TrendingFetchShortCircuitReason.IN_FLIGHT
        }
        // A null cursor never counts as a repeat, so first-page requests always go through unless
        // one is in flight.
        if (requestedCursor != null && requestedCursor == lastFetchedCursor) {
            return TrendingFetchShortCircuitReason.SAME_CURSOR
        }
        return null
    }

    /**
     * Shares the trending rule, so both feeds report the same reasons.
     */
    internal fun shouldShortCircuitRecentFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? =
        shouldShortCircuitTrendingFetch(requestedCursor, lastFetchedCursor, isInFlight)

    internal fun shouldShortCircuitRecentVideosFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? =
        shouldShortCircuitTrendingFetch(requestedCursor, lastFetchedCursor, isInFlight)

}
