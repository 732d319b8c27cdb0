package common.api

import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Suggestions: KoinComponent {
    private val api: Api by inject()

    /**
     * The query goes as a URL-encoded parameter; results go through the persistent cache keyed by
     * the given application context.
     */
    suspend fun fetchSuggestions(query: String, applicationContext: String): String {
        return api.get(
            "${api.buildConfig.API_URL}suggestions/global",
            listOf(ApiGetQueryParameter("query", query)),
            useCacheFeatureFlag = true,
            applicationContext = PersistentCacheApplicationContext(applicationContext),
        )
    }
}
