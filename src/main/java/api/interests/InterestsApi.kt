/*
 * Exposes the backend's interest endpoints as suspend calls that return the raw response text,
 * leaving all parsing to callers. Each public method builds a URL from
 * api.buildConfig.API_URL_BASE_STRIPPED plus a path and serializes a request model to JSON. It
 * then sends that through api.postJsonBody, or through api.delete with repeated ids query
 * parameters when removing connections. User-scoped paths get the current user id from
 * ApplicationStorageAccount at call time, through private helpers that replace template
 * placeholders. Every POST here turns off useCacheFeatureFlag and tags the same "interests"
 * persistent cache context.
 */
package api.interests

import applicationstorage.account.ApplicationStorageAccount
import common.api.Api
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import models.interests.FollowedInterestsRequest
import models.interests.InterestConnectionRequest
import models.interests.InterestTranslationRequest
import models.interests.InterestsContext
import models.interests.ListPostsInterestsRequest
import models.interests.RecommendGroupedInterestsRequest
import models.interests.RecommendInterestsRequest
import models.interests.SearchInterestsRequest
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Gets its collaborators from Koin as a KoinComponent, so a Koin container must be running before
 * any method is called.
 */
class InterestsApi : KoinComponent {

    companion object {
        private const val ACCEPT_LANGUAGE_HEADER = "Accept-Language"
        /**
         * Public path segments placed between the user id and the entity kind; within this class
         * only SELECTS is used, as the default for dynamic interest connections.
         */
        const val CONNECTION_TYPE_SELECTS = "selects"
        const val CONNECTION_TYPE_DISMISSES = "dismisses"
        private const val IDS = "ids"
        /**
         * Placeholder that dynamicInterestUrl replaces with the caller's connection type.
         */
        private const val INTEREST_CONNECTION_TYPE_TEMPLATE = "{connectionType}"
        private const val ORIGIN_ANDROID = "android"
        /**
         * Placeholder that userScopedUrl and dynamicInterestUrl replace with the current user id.
         */
        private const val USER_ID_TEMPLATE = "{userId}"
    }

    /**
     * Resolved lazily by inject(), on first property access rather than at construction.
     */
    private val api: Api by inject()
    private val applicationStorageAccount: ApplicationStorageAccount by inject()

    /**
     * Sends only the entry context, with no previousPoint and no exclusion flag, unlike
     * fetchRecommendedInterests, and targets the grouped variant of the v3 recommendations
     * endpoint.
     */
    suspend fun fetchGroupedRecommendedInterests(
        entryPoint: String,
        entryType: String? = null,
        entryId: String? = null
    ): String = api.postJsonBody(
        url = "${api.buildConfig.API_URL_BASE_STRIPPED}recommendations/v3/grouped_interests",
        jsonBody = RecommendGroupedInterestsRequest(
            context = InterestsContext(
                entryPoint = entryPoint,
                entryType = entryType,
                entryId = entryId
            ),
        ).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Optional arguments are passed into the request model unchanged, including a null
     * excludeConnectedInterests.
     */
    suspend fun fetchRecommendedInterests(
        entryPoint: String,
        previousPoint: String? = null,
        entryType: String? = null,
        entryId: String? = null,
        excludeConnectedInterests: Boolean? = null,
    ): String = api.postJsonBody(
        url = "${api.buildConfig.API_URL_BASE_STRIPPED}recommendations/v3/interests",
        jsonBody = RecommendInterestsRequest(
            context = InterestsContext(
                entryPoint = entryPoint,
                previousPoint = previousPoint,
                entryType = entryType,
                entryId = entryId
            ),
            excludeConnectedInterests = excludeConnectedInterests
        ).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Asks which of the given interest ids the current user has a "selects" connection to; only
     * the response body says which ones match.
     */
    suspend fun findFollowingInterests(interestIds: List<String>): String = api.postJsonBody(
        url = userScopedUrl("ltk/v1/connections/find/user/$USER_ID_TEMPLATE/$CONNECTION_TYPE_SELECTS/interest"),
        jsonBody = FollowedInterestsRequest(interestIds).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Identical to findFollowingInterests except for the final path segment, which here is
     * dynamic_interest.
     */
    suspend fun findFollowingDynamicInterests(
        interestIds: List<String>
    ): String = api.postJsonBody(
        url = userScopedUrl("ltk/v1/connections/find/user/$USER_ID_TEMPLATE/$CONNECTION_TYPE_SELECTS/dynamic_interest"),
        jsonBody = FollowedInterestsRequest(ids = interestIds).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * The user id goes into both the path and the JSON body, through separate reads of
     * applicationStorageAccount.userId.
     */
    suspend fun followInterests(
        interestIds: List<String>,
        origin: String = ORIGIN_ANDROID
    ): String = api.postJsonBody(
        url = userScopedUrl("ltk/v1/connections/user/$USER_ID_TEMPLATE/$CONNECTION_TYPE_SELECTS/interest"),
        jsonBody = connectionRequest(interestIds, origin).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Sends a DELETE to the same path that followInterests posts to, with the ids as query
     * parameters instead of a body; returns null when api.delete returns null.
     */
    suspend fun unfollowInterests(
        interestIds: List<String>,
    ): String? = api.delete(
        url = userScopedUrl("ltk/v1/connections/user/$USER_ID_TEMPLATE/$CONNECTION_TYPE_SELECTS/interest"),
        parameters = idsParameters(interestIds),
        includeToken = true,
    )?.bodyAsText()

    /**
     * connectionType picks the path segment, so passing CONNECTION_TYPE_DISMISSES for user u1
     * posts to ltk/v1/connections/user/u1/dismisses/dynamic_interest.
     */
    suspend fun connectDynamicInterests(
        interestIds: List<String>,
        connectionType: String = CONNECTION_TYPE_SELECTS,
        origin: String = ORIGIN_ANDROID
    ): String = api.postJsonBody(
        url = dynamicInterestUrl(connectionType),
        jsonBody = connectionRequest(interestIds, origin).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Mirrors connectDynamicInterests; pass the same connectionType that was used to connect, or
     * the DELETE targets a different connection path.
     */
    suspend fun disconnectDynamicInterests(
        interestIds: List<String>,
        connectionType: String = CONNECTION_TYPE_SELECTS
    ): String? = api.delete(
        url = dynamicInterestUrl(connectionType),
        parameters = idsParameters(interestIds),
        includeToken = true,
    )?.bodyAsText()

    /**
     * The only call here sent without a token; the language is passed as the Accept-Language
     * header rather than in the body, so languageCode "fr" becomes the header value fr.
     */
    suspend fun fetchInterestTranslations(
        interestIds: List<String>,
        languageCode: String
    ): String = api.postJsonBody(
        url = "${api.buildConfig.API_URL_BASE_STRIPPED}" +
                "translations.v1.TranslationService/TranslateInterests",
        jsonBody = InterestTranslationRequest(interestIds).toJsonString(),
        includeToken = false,
        headers = mapOf(ACCEPT_LANGUAGE_HEADER to languageCode),
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * Asks the classification service for the interests attached to each given post id.
     */
    suspend fun fetchPostInterests(
        postIds: List<String>
    ): String = api.postJsonBody(
        url = "${api.buildConfig.API_URL_BASE_STRIPPED}" +
                "classification.v2.ClassificationService/ListPostsInterests",
        jsonBody = ListPostsInterestsRequest(postIds).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * keyword and limit go into the request as given; no bounds check is made on limit here.
     */
    suspend fun searchInterests(
        keyword: String,
        limit: Int,
    ): String = api.postJsonBody(
        url = "${api.buildConfig.API_URL_BASE_STRIPPED}" +
                "classification.v2.ClassificationService/SearchInterests",
        jsonBody = SearchInterestsRequest(keyword, limit).toJsonString(),
        includeToken = true,
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
            context = "interests",
        ),
    )

    /**
     * The user id is read on every call, so requests reflect whichever account is stored at that
     * moment.
     */
    private fun connectionRequest(ids: List<String>, origin: String): InterestConnectionRequest =
        InterestConnectionRequest(
            userId = applicationStorageAccount.userId.invoke(),
            entityIds = ids,
            origin = origin,
        )

    // Fills in the current user's id in the given path and prefixes the API base url.
    private fun userScopedUrl(path: String): String =
        "${api.buildConfig.API_URL_BASE_STRIPPED}" +
                path.replace(
                    oldValue = USER_ID_TEMPLATE,
                    newValue = applicationStorageAccount.userId.invoke()
                )

    /**
     * Replaces the user id first and the connection type second. For example, user u1 with
     * "selects" becomes ltk/v1/connections/user/u1/selects/dynamic_interest after the base url.
     */
    private fun dynamicInterestUrl(connectionType: String): String =
        "${api.buildConfig.API_URL_BASE_STRIPPED}" +
                "ltk/v1/connections/user/$USER_ID_TEMPLATE/$INTEREST_CONNECTION_TYPE_TEMPLATE/dynamic_interest"
                    .replace(
                        oldValue = USER_ID_TEMPLATE,
                        newValue = applicationStorageAccount.userId.invoke()
                    )
                    .replace(
                        oldValue = INTEREST_CONNECTION_TYPE_TEMPLATE,
                        newValue = connectionType
                    )

    /**
     * Appends one ids entry per element, so [a, b] becomes ids=a&ids=b; an empty list yields no
     * parameters at all.
     */
    private fun idsParameters(interestIds: List<String>): Parameters = Parameters.build {
        interestIds.forEach { append(name = IDS, value = it) }
    }
}
