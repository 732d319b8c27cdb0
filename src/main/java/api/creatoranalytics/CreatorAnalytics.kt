/*
 * Fetches lifetime stats for a set of post ids from the creator analytics base URL and returns the
 * raw response string. The caller's id token is sent as a header, and the Api comes lazily from
 * Koin.
 */
package api.creatoranalytics

import common.api.Api

import models.persistentcache.PersistentCacheApplicationContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CreatorAnalytics: KoinComponent {

    private val api: Api by inject()

    suspend fun creatorAnalytics(
        idToken: String,
        isCommissionsHeader: Boolean = false,
        postIds: Array<String>,
        useCacheFeatureFlag: Boolean
    ): String {
        // The prefix is added once, so ["a","b"] gives "post_ids[]=a,b", and an empty array gives
        // "post_ids[]=".
        val postIdsQueryParams = postIds.joinToString(separator = ",", prefix = "post_ids[]=")
        // x-id-token is always sent, and isCommissionsHeader adds x-feature-flags
        // "new-commissions".
        return api.get(
            "${api.buildConfig.API_URL_CREATOR_ANALYTICS}post_stats/lifetime/?$postIdsQueryParams",
            headers = if (isCommissionsHeader) mapOf("x-feature-flags" to "new-commissions", "x-id-token" to idToken) else mapOf(
                "x-id-token" to idToken
            ),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "creator",
            ),
        )
    }

}
