/*
 * Fetches search refinements for a query with one GET to the configured API's search/refinements
 * endpoint, with the cache feature flag off and the caller's context string wrapped as a
 * persistent-cache application context.
 */
package common.api

import kotlinx.serialization.Serializable
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
class Refinements : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so an Api definition must be registered before
     * fetchRefinements is first called.
     */
    private val api: Api by inject()

    suspend fun fetchRefinements(query: String, applicationContext: String): String {
        // The query goes as a parameter, so it is URL-encoded whatever it holds.
        return api.get(
            api.buildConfig.API_URL + "search/refinements",
            listOf(ApiGetQueryParameter("query", query)),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(applicationContext),
        )
    }
}
