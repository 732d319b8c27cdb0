package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorShopHydrationVM : KoinComponent {

    // ==================== CREATOR DATA ====================

    val creatorId: MutableState<String?> = mutableStateOf(null)

    // ==================== FEED / PRODUCT DATA ====================

    val recentProductsData: MutableState<PostsResponse?> = mutableStateOf(null)

    /**
     * Generation counter for feed fetches. Results fetched under a stale generation are not applied.
     */
    private val feedFetchGeneration = AtomicLong(0L)

    /**
     * Scope for detached work launched by this class.
     */
    private val vmScope = CoroutineScope(SupervisorJob(Dispatchers.Main))

    /**
     * Fetches the creator's recent products. With [loadMore] the next page is appended using the
     * `meta.next` cursor, which must be non-empty; otherwise it only loads while no products are present.
     * No-op while [isFetchingRecentProducts] is true.
     */
    fun fetchRecentProducts(loadMore: Boolean = false) {
        if (isFetchingRecentProducts) return
        if (!loadMore && !recentProductsData.value?.products.isNullOrEmpty()) return
        if (loadMore && recentProductsData.value?.meta?.next.isNullOrEmpty()) return

        // Set synchronously before launching so a second call on the same thread is rejected by
        // the check above before the coroutine starts.
        isFetchingRecentProducts = true

        // Captured before launching, so any generation change during the request marks this result
        // stale.
        val capturedGeneration = feedFetchGeneration.get()
        vmScope.launch {
            try {
                // Returning here still runs the finally block, so the in-progress flag is cleared
                // even without a creator id.
                val currentCreatorId = creatorId.value ?: return@launch
                val next = if (loadMore) recentProductsData.value?.meta?.next else null
                val responseData = postsApi.fetchRecentProducts(
                    creatorId = currentCreatorId,
                    next = next,
                    limit = 20,
                    useCache = IsFeatureFlag.useNetworkCache()
                )
                val model = GsonRs.gsonRs.fromJson(responseData, PostsResponse::class.java)
                // Blocked entries are filtered before the result is stored or merged, so appended
                // pages are filtered too.
                val response = model?.filterBlocked()

                // The generation is re-checked after the network call and parsing, so a result
                // that arrives after the generation has moved on is dropped instead of overwriting
                // newer feed data.
                if (isStaleFeedFetchGeneration(capturedGeneration)) {
                    return@launch
                }

                // With loadMore but no current data (cleared while the request was in flight), the
                // response replaces the state instead of being appended.
                if (loadMore && recentProductsData.value != null) {
                    val currentPostsData = recentProductsData.value!!
                    val allProducts = currentPostsData.products?.toMutableList() ?: mutableListOf()
                    val newProducts = response?.products ?: emptyList()
                    allProducts.addAll(newProducts)

                    val allPosts = currentPostsData.posts?.toMutableList() ?: mutableListOf()
                    allPosts.addAll(response?.posts ?: emptyList())

                    val allProfiles = currentPostsData.profiles?.toMutableList() ?: mutableListOf()
                    allProfiles.addAll(response?.profiles ?: emptyList())

                    val allMediaObjects = currentPostsData.mediaObjects?.toMutableList() ?: mutableListOf()
                    allMediaObjects.addAll(response?.mediaObjects ?: emptyList())

                    val allProductDetails = currentPostsData.productDetails?.toMutableList() ?: mutableListOf()
                    allProductDetails.addAll(response?.productDetails ?: emptyList())

                    val allProductReferences =
                        currentPostsData.productReferences?.toMutableList() ?: mutableListOf()
                    allProductReferences.addAll(response?.productReferences ?: emptyList())

                    val allCoverPhotos =
                        currentPostsData.coverPhotos?.toMutableList() ?: mutableListOf()
                    allCoverPhotos.addAll(response?.coverPhotos ?: emptyList())

                    // A new PostsResponse is assigned rather than mutating the existing one, so
                    // the MutableState write is what tells Compose to recompose.
                    recentProductsData.value = PostsResponse().apply {
                        products = allProducts
                        posts = allPosts
                        profiles = allProfiles
                        mediaObjects = allMediaObjects
                        productDetails = allProductDetails
                        productReferences = allProductReferences
                        coverPhotos = allCoverPhotos
                        // Only the latest page's meta is kept, so the next loadMore continues from
                        // this page's cursor; an empty or missing next ends paging.
                        meta = response?.meta
                    }
                    Timber.d("fetchRecentProducts -> total products now: ${allProducts.size}")
                } else {
                    recentProductsData.value = response
                }

                Timber.d(
                    "fetchRecentProducts -> fetched ${response?.products?.size ?: 0} products, loadMore: $loadMore, hasNext: ${response?.meta?.next?.isNotEmpty()}"
                )
                syncWishStatesForRecentProducts(feedFetchGenerationAtStart = capturedGeneration)
            } catch (e: Exception) {
                Timber.d("fetchRecentProducts -> error: ${e.message}")
            } finally {
                // Only the fetch whose generation is still current clears the flag, so an older
                // fetch finishing late cannot release a newer fetch's in-progress guard.
                endFeedFetchJobIfCurrent(capturedGeneration) {
                    isFetchingRecentProducts = false
                }
            }
        }
    }

    /**
     * Fetches the recent products feed if not already loaded.
     * Suspends until the result has been applied.
     */
    internal suspend fun fetchRecentProductsAsync() {
        // This path ignores isFetchingRecentProducts and never sets it, so it can run at the same
        // time as fetchRecentProducts; the generation check is its only guard.
        if (recentProductsData.value?.products.isNullOrEmpty().not()) return
        val capturedGeneration = feedFetchGeneration.get()
        try {
            val currentCreatorId = creatorId.value ?: return
            val responseData = postsApi.fetchRecentProducts(
                creatorId = currentCreatorId,
                next = null,
                limit = 20,
                useCache = IsFeatureFlag.useNetworkCache()
            )
            val model = GsonRs.gsonRs.fromJson(responseData, PostsResponse::class.java)
            val response = model?.filterBlocked()
            // Same stale-generation rule as fetchRecentProducts: a late result is dropped without
            // writing state or syncing wish states.
            if (isStaleFeedFetchGeneration(capturedGeneration)) return
            recentProductsData.value = response
            // Passing the captured generation lets the sync apply the same stale-generation rule.
            syncWishStatesForRecentProducts(feedFetchGenerationAtStart = capturedGeneration)
        } catch (e: Exception) {
            Timber.d("fetchRecentProductsAsync -> error: ${e.message}")
        }
    }

}
