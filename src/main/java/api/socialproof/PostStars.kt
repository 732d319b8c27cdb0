/*
 * Sends social-proof requests for posts through the injected Api: lifetime post stats from two
 * analytics hosts, like lookups, and like and unlike actions. Each method builds its URL from a
 * buildConfig base URL and packs the ids into query parameters or a JSON body. The read and like
 * methods return the raw response string unparsed, and unlikePost returns nothing. Reads use the
 * "ltks" persistent-cache context with the cache feature flag off, while likePost uses a "post"
 * context with forceRefresh.
 */
package api.socialproof

import common.api.Api
import io.ktor.http.parametersOf
import models.ApiGetQueryParameter
import models.Like
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PostStars : KoinComponent {
    companion object {
        const val PARAMETER_KEY_POST_IDS = "post_ids[]"
        const val PARAMETER_KEY_LTK_IDS = "ltk_ids[]"
    }

    private val api: Api by inject()

    suspend fun getPostStatsForPostIds(ids: List<String>): String? {
        val url = api.buildConfig.API_URL_CREATOR_ANALYTICS + "public/post_stats/lifetime"
        val parameters = ArrayList<ApiGetQueryParameter>()
        // All ids go into one post_ids[] parameter as a comma-joined value, so ["a","b"] becomes
        // "a,b".
        parameters.add(ApiGetQueryParameter(PARAMETER_KEY_POST_IDS, ids.joinToString(",")))
        return api.get(url, parameters, useCacheFeatureFlag = false, applicationContext = PersistentCacheApplicationContext("ltks"))
    }

    suspend fun getPostStatsForPosts(ids: List<String>): String {
        val url = api.buildConfig.API_URL_POST_ANALYTICS + "post_stats/lifetime"
        val parameters = ArrayList<ApiGetQueryParameter>()
        parameters.add(ApiGetQueryParameter(PARAMETER_KEY_POST_IDS, ids.joinToString(",")))
        return api.get(url, parameters, useCacheFeatureFlag = false, applicationContext = PersistentCacheApplicationContext("ltks"))
    }

    suspend fun getLikesInfoForPostIds(ids: List<String>): String? {
        val url = "${api.buildConfig.API_URL}likes/"
        val parameters = ArrayList<ApiGetQueryParameter>()
        // Unlike the stats calls, each id becomes its own repeated ltk_ids[] parameter.
        for (ltkId in ids) {
            parameters.add(ApiGetQueryParameter(PARAMETER_KEY_LTK_IDS, ltkId))
        }
        return api.get(url, parameters, useCacheFeatureFlag = false, applicationContext = PersistentCacheApplicationContext("ltks"))
    }

    suspend fun likePost(postId: String, likeType: String = "CLICK", network: String = "LTK"): String? {
        val url = "${api.buildConfig.API_URL}likes/"
        val bodyJson = Like(it_type = likeType, it_ltkId = postId, it_uri = network).toJsonString()
        return api.postJsonBody(url, jsonBody = bodyJson, useCacheFeatureFlag = false, applicationContext = PersistentCacheApplicationContext("post", forceRefresh = true))
    }

    suspend fun unlikePost(postId: String) {
        val url = "${api.buildConfig.API_URL}likes/"
        // The post id is sent as an ltk_ids[] parameter on the DELETE rather than in the path.
        val parameters = parametersOf(PARAMETER_KEY_LTK_IDS, postId)
        api.delete(url, parameters)
    }
}
