/*
 * Loads matchmaking profile recommendations and posts pass interactions to the backend through an
 * injected Api, returning raw response strings; both calls use the "matchmaking" persistent-cache
 * context.
 */
package api.matchmaking

import common.api.Api
import models.RecommendationInteraction
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Matchmaking() : KoinComponent {

    private val api: Api by inject()

    /**
     * pullNew defaults to false, so callers that omit it send new=false.
     */
    suspend fun fetchMatchMakingProfiles(
        limit: Int,
        useCacheFeatureFlag: Boolean,
        pullNew: Boolean = false
    ): String {
        // With limit=10 and pullNew=true, the path becomes
        // "ltk_profile_recommendations/?limit=10&includes[]=post_feed&includes[]=profiles&includes[]=ltks&filter[]=matchmaking_pass&new=true",
        // with the brackets left unencoded.
        return api.get(
            api.buildConfig.API_URL +
                    "ltk_profile_recommendations/" +
                    "?limit=$limit" +
                    "&includes[]=post_feed" +
                    "&includes[]=profiles" +
                    "&includes[]=ltks" +
                    "&filter[]=matchmaking_pass" +
                    "&new=$pullNew",
            emptyList(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("matchmaking"),
        )
    }

    suspend fun postMatchmakingPassEvent(
        data: RecommendationInteraction
    ): String {
        // The interaction is serialized to JSON, and caching is always off for this write.
        return api.postJsonBody(
            api.buildConfig.API_URL + "recommendation_interactions/",
            data.toJsonString(),
            false,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("matchmaking"),
        )
    }
}
