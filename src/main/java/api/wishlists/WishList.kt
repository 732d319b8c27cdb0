package api.wishlists

import common.Repo
import common.api.Api
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.time.Clock

/**
 * Wish list API calls.
 */
class WishList : KoinComponent {

    // Dependencies injected via Koin
    private val api: Api by inject()
    
    private val repo: Repo by inject()

    /**
     * Fetch wishes with a limit. Supports optional PersistentCache for caching responses.
     *
     * Uses the cache ID "wishlist".
     *
     * @param useCacheFeatureFlag passed through to the cache handling of [Api.get].
     */
    suspend fun fetchWishes(useCacheFeatureFlag: Boolean, limit: Int = 20): String {
        // All calls share cacheId "wishlist" even though URL, limit and filters differ, so cache
        // entries separate only if the cache keys on more than this ID.
        return api.get(
            url = api.buildConfig.API_URL + "wishes/?limit=$limit",
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist"),
        )
    }

    /**
     * Fetch a specific wish by its product ID. Supports optional PersistentCache.
     *
     * Uses a per-product cache ID ("wishlist_{productId}") to isolate cached entries.
     *
     * @param productId the product ID to filter wishes by
     * @param useCacheFeatureFlag passed through to the cache handling of [Api.get].
     * @param limit maximum number of results to return
     */
    suspend fun fetchWishById(productId: String, useCacheFeatureFlag: Boolean, limit: Int = 20): String {
        // The product ID is put into the query unencoded; "%5B%5D" is the encoded "[]" array
        // suffix. Each product gets its own cache ID "wishlist_{productId}".
        return api.get(
            url = api.buildConfig.API_URL + "wishes/?ltk_product_ids%5B%5D=$productId&limit=$limit",
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist_${productId}"),
        )
    }

    /**
     * Fetch multiple wishes by their product IDs. Supports optional PersistentCache.
     *
     * Uses the default "wishlist" cache ID.
     *
     * @param productIds list of product IDs to filter wishes by
     * @param useCacheFeatureFlag passed through to the cache handling of [Api.get].
     */
    suspend fun fetchWishesById(productIds: List<String>, useCacheFeatureFlag: Boolean): String {
        // Builds the array query from productIds through setParams with the same encoded "[]"
        // name; the shared "wishlist" cache ID does not vary with the ID list.
        return api.get(
            url = "${api.buildConfig.API_URL}wishes/" + api.setParams(
                prefix = "ltk_product_ids%5B%5D",
                args = productIds
            ),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist"),
        )
    }

    /**
     * Fetch wish lists (wish collections).
     * Supports cursor-based pagination and optional PersistentCache.
     *
     * Uses the default "wishlist" cache ID.
     */
    suspend fun fetchWishLists(useCacheFeatureFlag: Boolean, cursor: String? = null, limit: Int = 20): String {
        // Passes cursor even when null, so setParams decides whether a null entry is dropped or
        // sent; the first page is requested with cursor = null.
        return api.get(
            url = api.buildConfig.API_URL + "wish_collections/" + api.setParams(
                mapOf(
                    "limit" to limit,
                    "cursor" to cursor
                )
            ),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist"),
        )
    }

    /**
     * Fetch wishes within a specific wish list (wish collection).
     * Supports cursor-based pagination and optional PersistentCache.
     *
     * Uses a per-collection cache ID ("wishlist_{wishCollectionId}").
     */
    suspend fun fetchWishesInWishList(
        wishCollectionId: String,
        useCacheFeatureFlag: Boolean,
        cursor: String? = null,
        limit: Int = 20,
    ): String {
        // wishCollectionId is placed in the path unencoded. Sharing cache ID "wishlist_{id}" with
        // fetchWishList means both calls on one collection use the same cache ID.
        return api.get(
            url = api.buildConfig.API_URL + "wish_collections/$wishCollectionId/wishes" + api.setParams(
                mapOf(
                    "limit" to limit,
                    "cursor" to cursor
                )
            ),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist_${wishCollectionId}"),
        )
    }

    /**
     * Fetch a specific wish list (wish collection) by its ID. Supports optional PersistentCache.
     *
     * Uses a per-collection cache ID ("wishlist_{wishCollectionId}").
     */
    suspend fun fetchWishList(
        wishCollectionId: String,
        useCacheFeatureFlag: Boolean,
    ): String {
        return api.get(
            url = api.buildConfig.API_URL + "wish_collections/$wishCollectionId",
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist_${wishCollectionId}"),
        )
    }

    /**
     * Fetch wish counts. Uses API v3.
     *
     * Uses a per-consumer cache ID ("wishlist_{consumerID}") and passes the
     * consumer ID as a custom `X-SIGIL-ID` header.
     */
    suspend fun fetchWishCounts(
        date: String,
        consumerID: String,
        useCacheFeatureFlag: Boolean,
    ): String {
        // Targets the v3 base, and consumerID is both the X-SIGIL-ID header and the cache suffix,
        // keeping each consumer's counts under a distinct cache ID. The date string is not
        // encoded.
        return api.get(
            url = api.buildConfig.API_URL_V3 + "wish_counts/?date=$date",
            includeToken = true,
            headers = mapOf(Pair("X-SIGIL-ID", consumerID)),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist_$consumerID"),
        )
    }

    /**
     * Fetch wishes using v3 API with cursor-based pagination and sorting.
     *
     * When [userId] is provided, uses v4 API and includes the user_id param.
     * When [isUpdateAtSort] is true, limit is set to null.
     *
     * Uses the default "wishlist" cache ID.
     */
    suspend fun fetchV3Wishes(
        next: String?,
        sortBy: String?,
        isUpdateAtSort: Boolean = false,
        limit: Int = 20,
        sortByOrder: String?,
        useCacheFeatureFlag: Boolean,
        userId: String? = null,
    ): String {
        val start = Clock.System.now()

        val baseUrl = if (!userId.isNullOrBlank()) {
            // Rewrites the v3 base to v4 by plain substring swap; if API_URL_V3 has no "/v3/"
            // segment the URL is left unchanged and the request still goes to v3. A blank userId
            // also stays on v3.
            api.buildConfig.API_URL_V3.replace("/v3/", "/v4/")
        } else {
            api.buildConfig.API_URL_V3
        }

        val params = mutableMapOf<String, Any?>()
        // When sorting by update time the limit is sent as null, so the request carries no
        // client-side page size.
        params["limit"] = if (isUpdateAtSort) null else limit
        params["cursor"] = next
        params["sort"] = sortBy
        params["order"] = sortByOrder
        params["includes[]"] = "product_details"

        // Uses the same isNullOrBlank test as the base URL choice, so user_id is sent exactly when
        // the v4 URL is used; changing one test without the other would mismatch endpoint and
        // params.
        if (!userId.isNullOrBlank()) {
            params["user_id"] = userId
        }
        
        // Unlike the other fetches, no headers list, sendToken or custom headers are passed here,
        // so whatever defaults Api.get declares apply.
        return api.get(
            url = baseUrl + "wishes/" + api.setParams(params),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "wishlist"),
        ).also {
            // Timing is taken in also, so it runs only after get returns; a thrown exception skips
            // the log. Duration covers cache lookup or network, whichever get used.
            val end = Clock.System.now()
            val duration = end - start
            repo.onConsoleLog("fetchV3Wishes:", "time to fetch: $duration")
        }
    }
}
