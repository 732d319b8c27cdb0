/*
 * Wraps the collection endpoints as GET requests that return the raw response body as a String.
 * Each fetch first waits for the API base URL through awaitApiBaseUrl and returns "{}" if it is
 * still blank. Otherwise it appends the route, builds an ordered query-parameter list and hands
 * both to the injected Api's get, along with the caller's cache flag and a
 * PersistentCacheApplicationContext. The only shared state is the Koin-injected api, which is also
 * the default source of the base URL.
 */
package api.collections

import common.api.Api
import kotlinx.coroutines.delay
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Collections : KoinComponent {
    /**
     * Koin resolves this lazily on first access, which is the default baseUrlProvider inside
     * awaitApiBaseUrl, so Koin must be started before any fetch runs.
     */
    private val api: Api by inject()

    suspend fun fetchCollectionsByProfileId(
        profileId: String,
        limit: Int = 20,
        includes: List<Includes>? = null,
        order: String? = null,
        next: String? = null,
        useCacheFeatureFlag: Boolean = false
    ): String {
        val baseUrl = awaitApiBaseUrl()
        // After the wait times out, the caller gets the literal empty JSON object instead of a
        // request, so parsing still succeeds with no fields.
        if (baseUrl.isBlank()) {
            return "{}"
        }

        val baseUrlWithRoute = StringBuilder().apply {
            append(baseUrl)
            append("collections/")
        }

        // Parameters go out in a fixed order: profile_id, one includes[] entry per element
        // (duplicates repeat the key), order, limit, then next.
        val queryParameters = mutableListOf<ApiGetQueryParameter>()
        queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_PROFILE_ID, profileId))
        includes?.forEach { include ->
            queryParameters.add(ApiGetQueryParameter("includes[]", include.includeKey))
        }
        order?.let { orders ->
            queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_ORDER, orders))
        }
        queryParameters.add(ApiGetQueryParameter("limit", limit.toString()))
        // A null next leaves the key out entirely rather than sending an empty value.
        next?.let {
            queryParameters.add(ApiGetQueryParameter("next", it))
        }

        return api.get(
            baseUrlWithRoute.toString(),
            parameters = queryParameters,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                "ltks",
            ),
        )
    }

    suspend fun fetchCollectionById(
        collectionId: String,
        useCacheFeatureFlag: Boolean = false
    ): String {
        val baseUrl = awaitApiBaseUrl()
        if (baseUrl.isBlank()) {
            return "{}"
        }

        val baseUrlWithRoute = StringBuilder().apply {
            append(baseUrl)
            append("collections/$collectionId")
        }

        // This list stays empty, so the request carries only the route.
        val queryParameters = mutableListOf<ApiGetQueryParameter>()

        return api.get(
            baseUrlWithRoute.toString(),
            parameters = queryParameters,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                "ltks",
            ),
        )
    }

    suspend fun fetchCollectionItemsByCollectionId(
        collectionId: String,
        includes: List<Includes>? = null,
        order: String? = null,
        limit: Int = 20,
        next: String? = null,
        useCacheFeatureFlag: Boolean = false
    ): String {
        val baseUrl = awaitApiBaseUrl()
        if (baseUrl.isBlank()) {
            return "{}"
        }

        val baseUrlWithRoute = StringBuilder().apply {
            append(baseUrl)
            append("collections/" + collectionId + "/items")
        }

        // This is the same assembly as the profile query but without profile_id, because the
        // collection is identified in the path.
        val queryParameters = mutableListOf<ApiGetQueryParameter>()
        includes?.forEach { include ->
            queryParameters.add(ApiGetQueryParameter("includes[]", include.includeKey))
        }
        order?.let { orders ->
            queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_ORDER, orders))
        }
        queryParameters.add(ApiGetQueryParameter("limit", limit.toString()))
        next?.let {
            queryParameters.add(ApiGetQueryParameter("next", it))
        }

        return api.get(
            baseUrlWithRoute.toString(),
            parameters = queryParameters,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                "ltks",
            ),
        )
    }

    /**
     * The request sends only includeKey under includes[], never the enum name.
     */
    enum class Includes(val includeKey: String) {
        LATEST_ITEMS("latest_items"),
        FEATURED_ITEMS("featured_items")
    }

    // Polls until the base URL is set or the timeout runs out, then returns whatever the provider gives.
    suspend fun awaitApiBaseUrl(
        timeoutMs: Long = BASE_URL_WAIT_TIMEOUT_MS,
        pollMs: Long = BASE_URL_WAIT_POLL_MS,
        baseUrlProvider: () -> String = { api.buildConfig.API_URL }
    ): String {
        // A negative timeout becomes 0, so the loop never sleeps and the provider is just read
        // again at the return.
        val safeTimeoutMs = timeoutMs.coerceAtLeast(0L)
        // A minimum of 1 ms makes elapsedMs grow on every pass, so the loop always ends.
        val safePollMs = pollMs.coerceAtLeast(1L)
        var elapsedMs = 0L

        while (baseUrlProvider().isBlank() && elapsedMs < safeTimeoutMs) {
            // The last sleep is clipped to the time left. With a 5000 ms timeout and a 60 ms poll,
            // 83 sleeps reach 4980 ms and the final sleep is 20 ms.
            val sleepMs = minOf(safePollMs, safeTimeoutMs - elapsedMs)
            delay(sleepMs)
            elapsedMs += sleepMs
        }

        // The provider is read once more, so a URL set during the final sleep is still returned.
        // On timeout this may be blank.
        return baseUrlProvider()
    }

    companion object {
        private const val BASE_URL_WAIT_TIMEOUT_MS = 5_000L
        private const val BASE_URL_WAIT_POLL_MS = 50L
        const val PARAMETER_KEY_PROFILE_ID = "profile_id"
        const val PARAMETER_KEY_ORDER = "order"
        const val RANK = "rank"
    }
}
