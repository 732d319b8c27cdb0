package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.isUsingCatalogProductImageFallback
import common.extensions.KotlinExtensions
import java.util.ConcurrentModificationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.PostV3
import models.ProductDetails
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts : KoinComponent {

    private var ltkHeroImageStates: SnapshotStateList<PostState> = mutableStateListOf()
    private var interestId: String? = null
    private var isBanditMode: Boolean = false
    private var useSingleInterestEntryPoint: Boolean = false

    /**
     * Signals that the fetch cascade ran out of time.
     */
    private class CascadeDeadlineExhausted : Exception()

    private suspend fun hydrateAggregateLikeCountsForPostIds(postIds: List<String>) {
        /**
         * Empty input returns before any work; duplicates and blank ids are dropped so each id is
         * requested once. For example, 120 distinct ids go out as chunks of 50, 50 and 20.
         */
        val distinctIds = postIds.ifEmpty { return }.distinct().filter { it.isNotBlank() }
        if (distinctIds.isEmpty()) return

        // Fetch like counts in chunks of 50 ids.
        distinctIds.chunked(50).forEach { chunk ->
            val response = getLtksRepository().getLikesCountForThePostIds(chunk)
            // Hero states are copied per chunk, after that chunk's like counts return, so each
            // chunk sees the latest list; a chunk whose copy fails is skipped and later chunks
            // still run.
            val states = materializeListTolerant(ltkHeroImageStates) ?: run {
                Timber.w("hydrateAggregateLikeCountsForPostIds: skipped chunk after hero-state snapshot contention")
                return@forEach
            }
            withContext(Dispatchers.Main) {
                hydrateLikesOnMain(response, states)
            }
        }
    }
    
    companion object {
        /**
         * Patch [products] from hydrated [fetchedDetails] rows.
         */
        internal fun mergeHydratedProductImages(
            products: List<Product>,
            fetchedDetails: List<ProductDetails>,
        ) {
            // Both sides are keyed by stripped legacy id, so a product still matches when its id
            // differs from the details row only in the legacy form.
            val byStrippedLegacyId = fetchedDetails.associateBy { KotlinExtensions.getStrippedLegacyId(it.id) }
            products.forEach { product ->
                val key = product.productDetailsId ?: return@forEach
                val details = byStrippedLegacyId[KotlinExtensions.getStrippedLegacyId(key)] ?: return@forEach
                product.productDetails = details
                // The image is replaced only when details carry one and the product has none or is
                // showing the catalog fallback image.
                if (!details.imageUrl.isNullOrBlank() && (product.imageUrl.isNullOrBlank() || isUsingCatalogProductImageFallback(product))) {
                    product.imageUrl = details.imageUrl
                }
            }
        }

        private fun materializePostsTolerant(
            posts: List<LtkWithPublisher>,
            maxAttempts: Int = 8
        ): List<LtkWithPublisher>? {
            return materializeListTolerant(posts, maxAttempts)
        }

        /**
         * Copies [items] inside a read-only snapshot, retrying up to [maxAttempts] times when the
         * copy races with a concurrent modification. Returns null if every attempt failed.
         */
        internal fun <T> materializeListTolerant(
            items: List<T>,
            maxAttempts: Int = 8
        ): List<T>? {
            repeat(maxAttempts) {
                var copied: List<T>? = null
                // Each attempt reads through a fresh read-only snapshot and disposes it in
                // finally, so no snapshot stays open when the copy throws or succeeds.
                val snapshot = Snapshot.takeSnapshot()
                try {
                    // The copy can still throw if the list is a plain list mutated from another
                    // thread; those two exceptions are swallowed so the loop retries instead of
                    // failing the fetch.
                    copied = snapshot.enter { ArrayList(items) }
                } catch (_: ConcurrentModificationException) {
                } catch (_: IndexOutOfBoundsException) {
                } finally {
                    snapshot.dispose()
                }
                copied?.let { return it }
                // Yielding between attempts gives a concurrent writer a chance to finish before
                // the next copy; after maxAttempts failures (8 by default) the caller gets null.
                Thread.yield()
            }
            return null
        }

        internal fun snapshotProductMap(posts: List<LtkWithPublisher>): Map<String, Product> {
            // If the posts cannot be copied, the result is an empty map rather than null; products
            // with a repeated id keep the last one seen.
            val snapshot = materializePostsTolerant(posts) ?: return emptyMap()
            return snapshot.flatMap { it.products?.toList() ?: emptyList() }.associateBy { it.id }
        }
    }

    data class PostState(
        val postV3: MutableState<PostV3>,
        val ltkHeroImageState: MutableState<LtkHeroImageVM>
    )

    /**
     * Routing inputs captured for a feed fetch call.
     */
    private data class FetchSignature(
        val generation: Int,
        val interestId: String?,
        val isBanditMode: Boolean,
        val useSingleInterestEntryPoint: Boolean,
    )
}
