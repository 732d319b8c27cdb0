package common.api

import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Suggestions: KoinComponent {
    private val api: Api by inject()

    /**
     * The query is interpolated into the URL as given, with no encoding here; results go through
     * the persistent cache keyed by the given application context.
     */
    suspend fun fetchSuggestions(query: String, applicationContext: String): String {
        return api.get(
            "${api.buildConfig.API_URL}suggestions/global?query=$query",
            emptyList(),
            useCacheFeatureFlag = true,
            applicationContext = PersistentCacheApplicationContext(applicationContext),
        )
    }
}
