/*
 * Builds the home-feed trending products breaker on a background coroutine. Creator ids come from
 * daily drops, or from bandit home-feed recommendations when there are none. Up to three of them
 * are shuffled and tried one after another. For each creator it searches the shop for product ids,
 * hydrates them into Product objects and fetches the creator's profile. The first creator whose
 * hydrated list is non-empty becomes the state, which is posted from the main scope. Errors are
 * only logged, so the state keeps its previous value.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.runtime.mutableStateOf

import api.activities.BanditRecommendationsRequest
import api.activities.UserActivitiesVM

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorShopSearchVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

import common.CoroutineScope
import common.api.Api
import common.format

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

import models.ProductDetails
import models.SingleProfileDelta
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Loads the trending products breaker for the home feed.
 * Up to three recent creators are tried in random order; the first one with hydrated
 * trending products becomes the breaker state.
 */
class TrendingProductsBreakerVM : KoinComponent {

    private val api: Api by inject()
    /**
     * The state holds a default TrendingProductsBreakerState until a creator yields products, and
     * only load replaces it. The state getter returns this same holder, not a copy of its value.
     */
    private val _state = mutableStateOf(TrendingProductsBreakerState())
    val state get() = _state

    /**
     * This is set before the job starts, so a repeat call during or after loading returns early.
     * It goes back to false only when no creator ids were found, which lets the next load retry.
     * An exception or a run where every candidate came back empty leaves it true.
     */
    private var hasLoaded = false

    fun load(force: Boolean = false) {
        BreakerDebugTrace.debug(
            surface = "Home",
            module = "FollowingBreakerService",
            detail = "trending_products_breaker_load_requested",
            data = mapOf("force" to force, "alreadyLoaded" to hasLoaded),
        )
        // When force is true a new job starts regardless of earlier loads.
        if (hasLoaded && !force) return
        hasLoaded = true

        CoroutineScope.ioScope.launch {
            try {
                val creatorIds = fetchRecentActivityCreatorIds()
                // Shuffling varies the creator between loads. With 10 ids the first 3 after
                // shuffling are tried. With 2 ids both are tried, because take returns fewer
                // elements without error.
                val candidateCreatorIds = creatorIds.shuffled().take(MAX_FETCH_ATTEMPTS)
                BreakerDebugTrace.debug(
                    surface = "Home",
                    module = "FollowingBreakerService",
                    detail = "trending_products_breaker_candidate_ids",
                    data = mapOf(
                        "totalCreators" to creatorIds.size,
                        "candidateCount" to candidateCreatorIds.size,
                    ),
                )

                if (candidateCreatorIds.isEmpty()) {
                    hasLoaded = false
                    BreakerDebugTrace.warn(
                        surface = "Home",
                        module = "FollowingBreakerService",
                        detail = "trending_products_breaker_no_creator_ids",
                        data = mapOf("totalCreators" to creatorIds.size),
                    )
                    return@launch
                }

                // Candidates run one after another, so each failed attempt costs a full search,
                // and possibly a hydration, before the next creator is tried.
                for (creatorId in candidateCreatorIds) {
                    val productDetailsIds = searchTrendingProductIds(creatorId)
                    BreakerDebugTrace.debug(
                        surface = "Home",
                        module = "FollowingBreakerService",
                        detail = "trending_products_breaker_ids[$creatorId]",
                        data = mapOf(
                            "profileId" to creatorId,
                            "productIdCount" to productDetailsIds.size,
                        ),
                    )
                    if (productDetailsIds.isEmpty()) continue

                    val products = hydrateProducts(productDetailsIds)
                    BreakerDebugTrace.debug(
                        surface = "Home",
                        module = "FollowingBreakerService",
                        detail = "trending_products_breaker_hydrated[$creatorId]",
                        data = mapOf(
                            "profileId" to creatorId,
                            "productCount" to products.size,
                        ),
                    )
                    if (products.isEmpty()) continue

                    // The publisher is null when the profile fetch fails, and the state is still
                    // built with a null creator.
                    val publisher = fetchPublisher(creatorId)
                    // One wrapper is shared by every item and carries the creator's full product
                    // list.
                    val publisherWrapper = LtkWithPublisher(publisher = publisher).apply {
                        this.products = products
                    }

                    val loadedState = TrendingProductsBreakerState(
                        creator = publisher,
                        items = products.map { product -> product to publisherWrapper },
                    )
                    BreakerDebugTrace.debug(
                        surface = "Home",
                        module = "FollowingBreakerService",
                        detail = "trending_products_breaker_state_ready",
                        data = mapOf(
                            "profileId" to creatorId,
                            "itemCount" to loadedState.items.size,
                        ),
                    )
                    // The state is written from the main scope rather than the io coroutine. The
                    // return then ends the io job, so the warning below fires only when all
                    // candidates gave no products.
                    CoroutineScope.mainScope.launch { _state.value = loadedState }
                    return@launch
                }

                BreakerDebugTrace.warn(
                    surface = "Home",
                    module = "FollowingBreakerService",
                    detail = "trending_products_breaker_empty_all_candidates",
                    data = mapOf("candidateCount" to candidateCreatorIds.size),
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally instead of being logged
                // as a load failure.
                throw e
            } catch (e: Exception) {
                BreakerDebugTrace.error(
                    surface = "Home",
                    module = "FollowingBreakerService",
                    detail = "trending_products_breaker_failed",
                    data = mapOf("error" to (e.message ?: e.toString())),
                )
                Timber.e(e, "Failed to load home-feed trending products breaker")
            }
        }
    }

    private suspend fun fetchRecentActivityCreatorIds(): List<String> {
        // A fresh daily-drops VM and flow are created on every call. The creators are read from
        // its flow after fetchItems returns.
        val dailyDropsVm = AllCreatorsDailyDropsVM(
            flow = AllCreatorsVideosFlow(),
            api = api,
        )
        dailyDropsVm.fetchItems(useNetworkCache = true)

        // Null or blank profile ids are dropped and duplicates removed. The order kept here does
        // not matter because load shuffles the list.
        val dailyDropCreatorIds = dailyDropsVm.flow.creators.value
            .mapNotNull { creator ->
                creator.profileId
                    ?.takeIf { it.isNotBlank() }
            }
            .distinct()

        BreakerDebugTrace.debug(
            surface = "Home",
            module = "FollowingBreakerService",
            detail = "trending_products_breaker_frontend_daily_drops",
            data = mapOf(
                "dailyDropCount" to dailyDropCreatorIds.size,
            ),
        )

        // Bandit recommendations are used only when daily drops yielded zero usable creator ids.
        if (dailyDropCreatorIds.isNotEmpty()) return dailyDropCreatorIds

        // No daily drops available: fall back to bandit home-feed recommendations
        val request = BanditRecommendationsRequest.forHomeFeed(
            seenPosts = emptyList(),
            engagements = emptyList(),
            previousTab = null,
            limit = TRENDING_POST_LIMIT,
        )
        val response = api.activities.fetchBanditRecommendations(request)
        // Blocked creators are filtered out before any profile ids are taken from the posts.
        val vm = UserActivitiesVM.fromJsonString(response).filterBlocked()
        // Null posts become an empty list, which yields no ids and makes load reset hasLoaded.
        val posts = vm.posts.orEmpty()

        val creatorIds = posts
            .mapNotNull { post ->
                post.profileId
                    ?.takeIf { it.isNotBlank() }
            }
            .distinct()

        BreakerDebugTrace.debug(
            surface = "Home",
            module = "FollowingBreakerService",
            detail = "trending_products_breaker_frontend_bandit_fallback",
            data = mapOf(
                "banditPostCount" to posts.size,
                "banditCreatorCount" to creatorIds.size,
            ),
        )

        return creatorIds
    }

    private suspend fun searchTrendingProductIds(profileId: String): List<String> {
        // The request has an empty query, no retailer filters and page 1 with up to 20 results.
        // The user id falls back through orEmpty when there is no current user.
        val searchRequest = CreatorShopSearchVM.creatorShopProductsSearchRequest(
            query = "",
            userId = User.getCurrentUser()?.userId.orEmpty(),
            selectedRetailerFilters = emptyList(),
            page = 1,
            limit = TRENDING_POST_LIMIT,
        )

        // Caching is turned off, so every attempt hits the search API.
        val raw = api.search.fetchInfluencerPostsFromSearchApi(
            request = searchRequest,
            profileID = profileId,
            useCacheFeatureFlag = false,
        )

        val parsed = CreatorShopSearchVM.parseCreatorShopProductsSearchResponse(raw)
        val ids = CreatorShopSearchVM.creatorShopProductIds(parsed.response)

        // The log includes the first 700 characters of the raw response and a parsed total of 0
        // when the response has none.
        BreakerDebugTrace.debug(
            surface = "Home",
            module = "FollowingBreakerService",
            detail = "trending_products_breaker_frontend_ids[$profileId]",
            data = mapOf(
                "profileId" to profileId,
                "rawLen" to raw.length,
                "parsedItemCount" to parsed.response.items.size,
                "parsedTotal" to (parsed.response.total ?: 0),
                "scrapedTotalHint" to parsed.scrapedTotalHint,
                "idCount" to ids.size,
                "rawHead" to raw.take(700),
            ),
        )
        return ids
    }

    private suspend fun hydrateProducts(productDetailsIds: List<String>): List<Product> {
        // The callback-based product details fetch becomes a suspension here: await resumes once
        // the callback completes the deferred with its list.
        val details = CompletableDeferred<List<ProductDetails>>()
        Product().fetchProductDetails(productDetailsIds) { details.complete(it) }
        val products = details.await()

        // Details without a non-blank id are skipped, so the product count can be below the id
        // count.
        return products.mapNotNull { detail ->
            val productId = detail.id
                ?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null

            Product().apply {
                id = productId
                // The same id fills both id and productDetailsId.
                productDetailsId = productId
                productDetails = detail
                // The image URL is copied only when it is non-blank; otherwise the Product keeps
                // its own default.
                detail.imageUrl?.takeIf { it.isNotBlank() }?.let { imageUrl = it }
            }
        }
    }

    /**
     * Any failure other than cancellation is logged as a warning and returns null, so a creator
     * whose profile cannot be decoded still gets a breaker.
     */
    private suspend fun fetchPublisher(profileId: String): Publisher? =
        try {
            val raw = api.profile.fetchProfileById(profileId, useCacheFeatureFlag = false)
            // The raw profile JSON is decoded with the shared format into a SingleProfileDelta,
            // and its profile is converted with toLegacy before wrapping it in a Publisher.
            val delta = format.decodeFromString(SingleProfileDelta.serializer(), raw)
            Publisher(delta.profile.toLegacy())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Trending breaker: failed to fetch creator profile $profileId")
            null
        }

    companion object {
        /**
         * This caps how many creators are searched per load.
         */
        private const val MAX_FETCH_ATTEMPTS = 3
        /**
         * The same limit of 20 applies to the bandit recommendation request and to each creator's
         * shop search.
         */
        private const val TRENDING_POST_LIMIT = 20
    }
}
