/*
 * Wraps each modern creator analytics endpoint of the injected Api in a suspend method that
 * forwards its arguments unchanged and passes the returned JSON string to the shared decode
 * helper. decode runs the request and treats a trimmed body of "{}" as an error. Otherwise it
 * parses the body into the caller's response type with a lenient Json setup, and it turns
 * serialization failures and other exceptions into an error result that carries the exception
 * message. Every method returns a ResponseDataObject marked as coming from the api, with null data
 * on failure and a statusCode of 200 or 500 taken only from that outcome. Coroutine cancellation
 * is rethrown rather than turned into an error result.
 */
package repo

import common.api.Api
import common.explicitNullsFormat
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import models.creatoranalytics.modern.AdvertiserStatsResponse
import models.creatoranalytics.modern.CollaborationEarningsSummaryResponse
import models.creatoranalytics.modern.CreatorAnalyticsPlatforms
import models.creatoranalytics.modern.DailyProductsSoldResponse
import models.creatoranalytics.modern.FixedDateRange
import models.creatoranalytics.modern.FollowerDaysResponse
import models.creatoranalytics.modern.PerformanceStatsResponse
import models.creatoranalytics.modern.PostStatsProductsResponse
import models.creatoranalytics.modern.ProductStatsResponse
import models.creatoranalytics.modern.RevenueStatsResponse
import models.creatoranalytics.modern.ShopStatsResponse
import models.creatoranalytics.modern.TopPerformersSortOrder
import models.creatoranalytics.modern.TopPostsResponse
import models.creatoranalytics.modern.TopProductsResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ModernCreatorAnalyticsRepo : KoinComponent {

    /**
     * Koin resolves this lazily on first access, so an Api definition must be registered before
     * any fetch method is called.
     */
    private val api: Api by inject()

    /**
     * Keeps explicitNullsFormat's settings and adds coerceInputValues, so a null for a
     * non-nullable property that has a default, or an unknown enum value, falls back to the
     * default instead of failing the whole decode.
     */
    private val creatorAnalyticsFormat = Json(explicitNullsFormat) {
        coerceInputValues = true
    }

    companion object {
        /**
         * The body is trimmed before this comparison, so " {} \n" counts as empty, but "{ }" with
         * an inner space does not and goes on to parsing.
         */
        private const val EMPTY_JSON_OBJECT = "{}"
        /**
         * These status codes are set by this class and are not read from the HTTP response; any
         * error path, including a decode failure, reports 500.
         */
        private const val HTTP_OK = 200
        private const val HTTP_ERROR = 500
    }

    suspend fun fetchPerformanceStats(
        idToken: String,
        fixedDateRange: FixedDateRange,
        featureFlags: List<String> = emptyList(),
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<PerformanceStatsResponse> = decode {
        api.modernCreatorAnalytics.getPerformanceStats(
            idToken = idToken,
            fixedDateRange = fixedDateRange,
            featureFlags = featureFlags,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    /**
     * limit defaults to 3. A null sort is passed through as null rather than replaced with an
     * order here.
     */
    suspend fun fetchTopProducts(
        idToken: String,
        fixedDateRange: FixedDateRange,
        platforms: CreatorAnalyticsPlatforms = CreatorAnalyticsPlatforms.RS_AND_LTK,
        limit: Int = 3,
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<TopProductsResponse> = decode {
        api.modernCreatorAnalytics.getTopProducts(
            idToken = idToken,
            fixedDateRange = fixedDateRange,
            platforms = platforms,
            limit = limit,
            sort = sort,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchTopPosts(
        idToken: String,
        fixedDateRange: FixedDateRange,
        platforms: CreatorAnalyticsPlatforms = CreatorAnalyticsPlatforms.RS_AND_LTK,
        limit: Int = 3,
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<TopPostsResponse> = decode {
        api.modernCreatorAnalytics.getTopPosts(
            idToken = idToken,
            fixedDateRange = fixedDateRange,
            platforms = platforms,
            limit = limit,
            sort = sort,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchDailyStats(
        idToken: String,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<FollowerDaysResponse> = decode {
        api.modernCreatorAnalytics.getDailyStats(
            idToken = idToken,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    /**
     * When the caller omits a range, this is the only method here that supplies one, falling back
     * to the ninety-day range.
     */
    suspend fun fetchRevenueStats(
        idToken: String,
        fixedDateRange: FixedDateRange = FixedDateRange.NINETY_DAY,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<RevenueStatsResponse> = decode {
        api.modernCreatorAnalytics.getRevenueStats(
            idToken = idToken,
            fixedDateRange = fixedDateRange,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchProductStats(
        idToken: String,
        productIds: List<String>,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<ProductStatsResponse> = decode {
        api.modernCreatorAnalytics.getProductStats(
            idToken = idToken,
            productIds = productIds,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchShopStats(
        idToken: String,
        profileId: String,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<ShopStatsResponse> = decode {
        api.modernCreatorAnalytics.getShopStats(
            idToken = idToken,
            profileId = profileId,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchAdvertiserStats(
        idToken: String,
        advertiserId: String,
        fixedDateRange: FixedDateRange,
        currency: String,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<AdvertiserStatsResponse> = decode {
        api.modernCreatorAnalytics.getAdvertiserStats(
            idToken = idToken,
            advertiserId = advertiserId,
            fixedDateRange = fixedDateRange,
            currency = currency,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchCollaborationEarningsSummary(
        idToken: String,
        fixedDateRange: FixedDateRange,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<CollaborationEarningsSummaryResponse> = decode {
        api.modernCreatorAnalytics.getCollaborationEarningsSummary(
            idToken = idToken,
            fixedDateRange = fixedDateRange,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    /**
     * start and end are forwarded as raw strings, so their format is not checked in this class;
     * limit and next default to 500 and "0".
     */
    suspend fun fetchProductsSoldDaily(
        idToken: String,
        start: String,
        end: String,
        limit: Int = 500,
        next: String = "0",
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<DailyProductsSoldResponse> = decode {
        api.modernCreatorAnalytics.getProductsSoldDaily(
            idToken = idToken,
            start = start,
            end = end,
            limit = limit,
            next = next,
            sort = sort,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    suspend fun fetchPostStatsProducts(
        idToken: String,
        postIds: List<String>,
        useCacheFeatureFlag: Boolean = false
    ): ResponseDataObject<PostStatsProductsResponse> = decode {
        api.modernCreatorAnalytics.getPostStatsProducts(
            idToken = idToken,
            postIds = postIds,
            useCacheFeatureFlag = useCacheFeatureFlag
        )
    }

    // Runs the request and decodes its JSON body; an empty object counts as a failed fetch.
    private suspend inline fun <reified T> decode(
        crossinline fetch: suspend () -> String
    ): ResponseDataObject<T> {
        // result stays null unless decoding succeeds, so data is null both for the "{}" body and
        // for every caught exception.
        var result: T? = null
        // The serializer is looked up from the reified T before the try block, so a type with no
        // serializer throws here, escapes the catch blocks and reaches the caller.
        val serializer = serializer<T>()
        var responseCode: ResponseCode = ResponseCode.Ok
        var responseMessage = ""

        try {
            val jsonString = fetch()

            // For example, a body of "{}\n" trims to "{}" and yields Error with null data, and no
            // parse is attempted.
            if (jsonString.trim() == EMPTY_JSON_OBJECT) {
                responseCode = ResponseCode.Error
                responseMessage = "Failed to fetch creator analytics response"
            } else {
                result = creatorAnalyticsFormat.decodeFromString(serializer, jsonString)
            }
        } catch (throwable: CancellationException) {
            // This must stay ahead of the Exception catch: CancellationException is itself an
            // Exception, so without it a cancelled coroutine would be reported as an ordinary
            // error result instead of ending.
            throw throwable
        } catch (throwable: SerializationException) {
            // SerializationException is also an Exception, so it has to be caught here first to
            // keep the decoding fallback message distinct. The parser's own message is used
            // whenever it has one.
            responseCode = ResponseCode.Error
            responseMessage = throwable.message ?: "Error decoding creator analytics response"
        } catch (throwable: Exception) {
            // Any other failure thrown by the fetch lambda lands here. Throwables that are not
            // Exceptions, such as Errors, are not caught and propagate.
            responseCode = ResponseCode.Error
            responseMessage = throwable.message ?: "Error fetching creator analytics response"
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = result,
            statusCode = if (responseCode == ResponseCode.Ok) HTTP_OK else HTTP_ERROR,
            responseMessage = responseMessage
        )
    }
}
