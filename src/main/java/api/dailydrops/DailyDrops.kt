/*
 * Builds two GET requests against the v3 API base URL and returns each raw response body as a
 * String, leaving parsing to the caller. The Api client is injected lazily through Koin, so a Koin
 * module that provides Api must be started before either method runs. Both methods pass the
 * caller's cache flag straight through and tag the call with a persistent-cache context name. The
 * profile variant appends the profile id to that name, so each profile gets its own context.
 */
package api.dailydrops

import common.api.Api
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DailyDrops : KoinComponent {
    private val api: Api by inject()

    /**
     * Shared default page size for both fetches. The limit is sent as its decimal text, so 50
     * becomes "limit=50". No range check is done here, so zero or negative values reach the server
     * unchanged.
     */
    private val DEFAULT_DAILY_DROPS_LIMIT = 50

    suspend fun fetchDailyDrops(
        useCacheFeatureFlag: Boolean,
        filter: String = "video",
        limit: Int = DEFAULT_DAILY_DROPS_LIMIT,
        showBrandRepost: Boolean = false
    ): String {
        // The repost header is always sent, as the literal "true" or "false", so leaving out
        // showBrandRepost still sends "false".
        return api.get(
            // url
            api.buildConfig.API_URL_V3 + "activities/counts/user",
            // queryParams
            listOf(
                ApiGetQueryParameter("filter", filter),
                ApiGetQueryParameter("limit", "$limit")
            ),
            // headerMap
            headers = mapOf("ltk-accept-repost" to if (showBrandRepost) "true" else "false"),
            // useCacheFeatureFlag
            useCacheFeatureFlag = useCacheFeatureFlag,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "daily_drops"),
        )
    }

    suspend fun fetchDailyDropsForProfile(
        useCacheFeatureFlag: Boolean,
        profileId: String,
        rank: String = "chronovideo",
        limit: Int = DEFAULT_DAILY_DROPS_LIMIT
    ): String {
        // "includes[]" is repeated four times as separate query parameters, one per related
        // resource. profileId goes into the path as given, with no encoding here, so an empty id
        // gives a path ending in "profile/".
        return api.get(
            // url
            api.buildConfig.API_URL_V3 + "activities/posts/profile/$profileId",
            // queryParams
            listOf(
                ApiGetQueryParameter("includes[]", "posts"),
                ApiGetQueryParameter("includes[]", "profiles"),
                ApiGetQueryParameter("includes[]", "media_objects"),
                ApiGetQueryParameter("includes[]", "attributes"),
                ApiGetQueryParameter("rank", rank),
                ApiGetQueryParameter("limit", "$limit")
            ),
            // useCacheFeatureFlag
            useCacheFeatureFlag = useCacheFeatureFlag,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "daily_drops_for_profile_$profileId"),
        )
    }
}
