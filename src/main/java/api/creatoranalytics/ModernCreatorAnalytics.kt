/*
 * Fetches creator-analytics data over HTTP GET and returns the response from the injected Api as a
 * String. Each public method turns its typed arguments into an ordered list of query parameters
 * and hands them to the private request method. That method joins a base URL to the endpoint path,
 * builds headers with the id token first and any extra headers after, and wraps a context name in
 * PersistentCacheApplicationContext. Only getProductStats changes the base URL, only getShopStats
 * uses a context other than "creator", and only getPerformanceStats sends extra headers. The class
 * holds no state except the api dependency.
 */
package api.creatoranalytics

import common.api.Api
import models.ApiGetQueryParameter
import models.creatoranalytics.modern.CreatorAnalyticsPlatforms
import models.creatoranalytics.modern.FixedDateRange
import models.creatoranalytics.modern.TopPerformersSortOrder
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Modern Creator Analytics client.
 *
 * Every request carries the auth token in the `x-id-token` header rather than as a query
 * parameter, and is resolved against the creator-analytics base URL unless a versioned base
 * is requested.
 */
class ModernCreatorAnalytics : KoinComponent {
    /**
     * Koin's inject delegate is lazy, so Api is looked up on first use rather than at
     * construction; an Api binding must be registered before any method here is called.
     */
    private val api by inject<Api>()

    /**
     * General performance stats for a fixed date preset, with optional feature flags sent
     * in the `x-feature-flags` header.
     */
    suspend fun getPerformanceStats(
        idToken: String,
        fixedDateRange: FixedDateRange,
        featureFlags: List<String> = emptyList(),
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "performance_stats/",
        idToken = idToken,
        parameters = listOf(ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue)),
        extraHeaders = featureFlagsHeader(featureFlags),
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Top-selling products over a fixed date preset.
     */
    suspend fun getTopProducts(
        idToken: String,
        fixedDateRange: FixedDateRange,
        platforms: CreatorAnalyticsPlatforms = CreatorAnalyticsPlatforms.RS_AND_LTK,
        limit: Int = 3,
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "top_products/",
        idToken = idToken,
        parameters = buildList {
            // Parameters go out in this fixed order, and sort is optional. With the defaults
            // (platforms RS_AND_LTK, limit 3, sort null), the request carries fixed_date_range,
            // platforms and limit="3", and the sort key is left out entirely rather than sent
            // empty.
            add(ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue))
            add(ApiGetQueryParameter(PARAMETER_PLATFORMS, platforms.queryValue))
            add(ApiGetQueryParameter(PARAMETER_LIMIT, limit.toString()))
            sort?.let { add(ApiGetQueryParameter(PARAMETER_SORT, it.queryValue)) }
        },
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Top-performing posts over a fixed date preset.
     */
    suspend fun getTopPosts(
        idToken: String,
        fixedDateRange: FixedDateRange,
        platforms: CreatorAnalyticsPlatforms = CreatorAnalyticsPlatforms.RS_AND_LTK,
        limit: Int = 3,
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "top_posts/",
        idToken = idToken,
        parameters = buildList {
            // This builds the same parameter list as getTopProducts, so a change to one usually
            // belongs in both.
            add(ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue))
            add(ApiGetQueryParameter(PARAMETER_PLATFORMS, platforms.queryValue))
            add(ApiGetQueryParameter(PARAMETER_LIMIT, limit.toString()))
            sort?.let { add(ApiGetQueryParameter(PARAMETER_SORT, it.queryValue)) }
        },
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Daily stats for the current user.
     */
    suspend fun getDailyStats(
        idToken: String,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "daily_stats/",
        idToken = idToken,
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Revenue stats for a fixed date range.
     */
    suspend fun getRevenueStats(
        idToken: String,
        fixedDateRange: FixedDateRange = FixedDateRange.NINETY_DAY,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "revenue_stats/",
        idToken = idToken,
        parameters = listOf(ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue)),
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Aggregate sales stats for one or more products. Lives under the `v3` base.
     */
    suspend fun getProductStats(
        idToken: String,
        productIds: List<String>,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "product_stats/",
        idToken = idToken,
        baseUrl = creatorAnalyticsVersionedBaseUrl("v3"),
        parameters = productIds.map { ApiGetQueryParameter(PARAMETER_PRODUCT_IDS, it) },
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Shop stats for a profile, cached under the `shop` application context.
     */
    suspend fun getShopStats(
        idToken: String,
        profileId: String,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "shop_stats/",
        idToken = idToken,
        parameters = listOf(ApiGetQueryParameter(PARAMETER_PROFILE_ID, profileId)),
        applicationContext = "shop",
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Advertiser stats for the current user, scoped to a single [advertiserId].
     */
    suspend fun getAdvertiserStats(
        idToken: String,
        advertiserId: String,
        fixedDateRange: FixedDateRange,
        currency: String,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "advertiser/",
        idToken = idToken,
        parameters = listOf(
            ApiGetQueryParameter(PARAMETER_ADVERTISER_ID, advertiserId),
            ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue),
            ApiGetQueryParameter(PARAMETER_CURRENCY, currency),
        ),
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Summary of collaboration earnings.
     */
    suspend fun getCollaborationEarningsSummary(
        idToken: String,
        fixedDateRange: FixedDateRange,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "collaboration_earnings_summary/",
        idToken = idToken,
        parameters = listOf(ApiGetQueryParameter(PARAMETER_FIXED_DATE_RANGE, fixedDateRange.queryValue)),
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Paginated daily products-sold data between [start] and [end]; [next] is the page cursor.
     */
    suspend fun getProductsSoldDaily(
        idToken: String,
        start: String,
        end: String,
        limit: Int = 500,
        next: String = "0",
        sort: TopPerformersSortOrder? = null,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "products_sold/daily/",
        idToken = idToken,
        parameters = buildList {
            // start and end are sent as given, with no parsing or check that start precedes end.
            // With the defaults, the first call sends limit="500" and next="0". A later page is
            // requested by passing a different next value.
            add(ApiGetQueryParameter(PARAMETER_START, start))
            add(ApiGetQueryParameter(PARAMETER_END, end))
            add(ApiGetQueryParameter(PARAMETER_LIMIT, limit.toString()))
            add(ApiGetQueryParameter(PARAMETER_NEXT, next))
            sort?.let { add(ApiGetQueryParameter(PARAMETER_SORT, it.queryValue)) }
        },
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Per-post product stats for one or more posts.
     */
    suspend fun getPostStatsProducts(
        idToken: String,
        postIds: List<String>,
        useCacheFeatureFlag: Boolean = false,
    ): String = request(
        path = "post_stats/products/",
        idToken = idToken,
        parameters = listOf(
            ApiGetQueryParameter(
                PARAMETER_POST_IDS,
                postIds.joinToString(","),
            ),
        ),
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * The URL is plain string concatenation, so every base must end in "/" and every path must not
     * start with one. Every path in this class ends in "/", and both the default base and
     * creatorAnalyticsVersionedBaseUrl are expected to supply the trailing slash.
     */
    private suspend fun request(
        path: String,
        idToken: String,
        baseUrl: String = api.buildConfig.API_URL_CREATOR_ANALYTICS,
        parameters: List<ApiGetQueryParameter> = emptyList(),
        extraHeaders: Map<String, String> = emptyMap(),
        applicationContext: String = "creator",
        useCacheFeatureFlag: Boolean,
    ): String = api.get(
        url = baseUrl + path,
        parameters = parameters,
        headers = mutableMapOf(HEADER_ID_TOKEN to idToken).apply {
            // Extra headers are added after the token, so a key equal to HEADER_ID_TOKEN would
            // overwrite it. The only caller that passes extra headers supplies just
            // HEADER_FEATURE_FLAGS.
            putAll(extraHeaders)
        },
        useCacheFeatureFlag = useCacheFeatureFlag,
        applicationContext = PersistentCacheApplicationContext(applicationContext),
    )

    /**
     * With an empty list, the header is omitted rather than sent with an empty value. Otherwise
     * the flags are joined with commas, so ["a", "b"] becomes x-feature-flags: "a,b". Nothing here
     * trims, deduplicates or escapes the flags.
     */
    private fun featureFlagsHeader(featureFlags: List<String>): Map<String, String> =
        if (featureFlags.isEmpty()) {
            emptyMap()
        } else {
            mapOf(HEADER_FEATURE_FLAGS to featureFlags.joinToString(","))
        }

    // Rewrite only a terminal `/v<digits>` segment so hostnames are not touched; otherwise append the version.
    private fun creatorAnalyticsVersionedBaseUrl(version: String): String =
        api.buildConfig.API_URL_CREATOR_ANALYTICS
            .trimEnd('/')
            .let { base ->
                if (VERSION_SUFFIX_REGEX.containsMatchIn(base)) {
                    // The regex is anchored at the end and was built from a base with its trailing
                    // slashes stripped, so only a final "/v<digits>" is replaced. For example, a
                    // base ending ".../api/v2/" trims to ".../api/v2" and becomes ".../api/v3/". A
                    // base ending ".../api/" becomes ".../api/v3/".
                    base.replace(VERSION_SUFFIX_REGEX, "/$version")
                } else {
                    "$base/$version"
                }
            }
            .plus("/")

    /**
     * These constants are public so callers and tests can refer to the same header and parameter
     * names that go on the wire.
     */
    companion object {
        const val HEADER_FEATURE_FLAGS = "x-feature-flags"
        const val HEADER_ID_TOKEN = "x-id-token"
        const val PARAMETER_ADVERTISER_ID = "advertiser_id"
        const val PARAMETER_CURRENCY = "currency"
        const val PARAMETER_END = "end"
        const val PARAMETER_FIXED_DATE_RANGE = "fixed_date_range"
        const val PARAMETER_LIMIT = "limit"
        const val PARAMETER_NEXT = "next"
        const val PARAMETER_PLATFORMS = "platforms"
        // post_ids[] and product_ids[] are encoded differently. postIds ["1","2"] is sent as one
        // post_ids[] parameter with the value "1,2". productIds ["1","2"] becomes two
        // product_ids[] parameters, and an empty productIds list sends none.
        const val PARAMETER_POST_IDS = "post_ids[]"
        const val PARAMETER_PRODUCT_IDS = "product_ids[]"
        const val PARAMETER_PROFILE_ID = "profile_id"
        const val PARAMETER_SORT = "sort"
        const val PARAMETER_START = "start"
        // The pattern needs a slash, then "v", then at least one digit, then the end of the
        // string.
        private val VERSION_SUFFIX_REGEX = Regex("/v\\d+$")
    }
}
