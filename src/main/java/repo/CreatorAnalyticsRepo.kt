/*
 * Fetches post stats for the given ids through the injected Api and decodes the raw body with the
 * shared format. A body that does not decode becomes null instead of an exception.
 */
package repo

import common.api.Api
import common.format
import kotlinx.serialization.SerializationException
import models.creatoranalytics.CreatorAnalyticsResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Lifetime stats of a creator's posts (creator-analytics post_stats).
 */
class CreatorAnalyticsRepo : KoinComponent {

    /**
     * Resolved from Koin on first use, so a Koin context holding an Api must be running before the
     * first fetch.
     */
    private val api: Api by inject()

    /**
     * The stats of the posts, or null when the body does not decode. The id token authorizes the
     * call; isCommissionsHeader asks for the new commissions figures.
     */
    suspend fun fetchCreatorAnalytics(
        postIds: Array<String>,
        idToken: String,
        useCacheFeatureFlag: Boolean,
        isCommissionsHeader: Boolean = false,
    ): CreatorAnalyticsResponse? {
        val body = api.creatorAnalytics.creatorAnalytics(
            idToken = idToken,
            isCommissionsHeader = isCommissionsHeader,
            postIds = postIds,
            useCacheFeatureFlag = useCacheFeatureFlag,
        )
        // Only the two decode failures are caught. An exception thrown by the network call itself
        // still reaches the caller.
        return try {
            format.decodeFromString(CreatorAnalyticsResponse.serializer(), body)
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
