package common.api

import kotlinx.serialization.Serializable
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
class Refinements : KoinComponent {

    private val api: Api by inject()

    suspend fun fetchRefinements(query: String, applicationContext: String): String {
        // The query is appended as is, without URL encoding, so reserved characters in it pass
        // straight into the request URL.
        return api.get(
            api.buildConfig.API_URL + "search/refinements?query=$query",
            listOf(),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(applicationContext),
        )
    }
}
