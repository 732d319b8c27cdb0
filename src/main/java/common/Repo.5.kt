package common

import api.activities.BanditRecommendationsRequest
import common.extensions.KotlinExtensions
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.offsetAt
import kotlinx.serialization.SerializationException
import models.FollowersStatistics
import models.Follows
import models.interests.RecommendInterestsResponse
import org.koin.core.component.KoinComponent

/**
 * Every fetch here reports its data source and code inside ResponseDataObject instead of throwing
 * for decoding errors. The error callbacks are optional and stay silent while unset.
 */
class Repo : KoinComponent {
    private var onConsoleError : ((logTag: String, e: Throwable) -> Unit)? = null
    private var onSerializationError : ((e: SerializationException) -> Unit)? = null

    suspend fun fetchRecommendedInterests(
        exploreFeaturedInterestsUuid: String,
        betaSearchInterestFlag: Boolean,
        interestsEnabled: Boolean
    ): ResponseDataObject<RecommendInterestsResponse> {
        // Returns a fixed two-item list marked as coming from cache. None of the parameters affect
        // the result.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok, responseDataSource = ResponseDataSource.cache,
            data = RecommendInterestsResponse(
                listOf(
                    Interest(
                        id = "d14022d3-d2f2-464c-b0d8-8e63937aba83",
                        title = "Fashion",
                        isActive = true
                    ),
                    Interest(
                        id = "b5a2f135-30c5-4d53-b9da-34de50535087",
                        title = "Beauty",
                        isActive = true
                    )
                )
            ), httpStatusCode = 200
        )
    }

    suspend fun fetchOnboardingRecommendedInterests(
        exploreFeaturedInterestsUuid: String,
        pageKey: String,
        experienceType: String,
        authToken: String? = null,
        isBanditEnabled: Boolean? = true
    ): ResponseDataObject<RecommendInterestsResponse> {
        // A null flag takes this branch as well as false, so only an explicit true reaches the
        // network. The fallback list is answered as if it came from cache.
        if (isBanditEnabled != true) {
            return ResponseDataObject(
                data = RecommendInterestsResponse(
                    interests= listOf(
                        Interest(id="310485e3-e5d5-4ac4-af78-b1d8dfdfef23", title= "News"),
                        Interest(id= "986e07fd-40bc-4193-85e4-3f595783da7b", title= "Fashion"),
                        Interest(id= "7891de10-1e9f-4a07-9988-ac9fc14aeb35", title= "Design"),
                        Interest(id="162856f7-45ba-4c18-95e4-06a27c1c7e63", title= "Weddings"),
                        Interest(id="72388a96-6a15-42b6-8b94-8e84081508d7", title= "Travel"),
                        Interest(id="f438e835-653a-4bda-a6ff-2a5be7bd68e0", title= "Food & Cooking"),
                        Interest(id="060ade48-2389-4285-bd48-164aba450a17", title= "Beauty"),
                        Interest(id="557c3f28-eb89-4271-a45a-c157a7f6b521", title= "Health & Fitness"),
                        Interest(id="48d1d3f9-0637-4e66-9c47-ab745e1aef11", title= "Art"),
                        Interest(id="c5aeef45-85ca-4c85-af80-d734f99d77e9", title= "Photography"),
                        Interest(id="98e776f9-30e9-4f7b-b662-599aa1e87882", title= "Textiles"),
                        Interest(id="7ecea9b5-2c85-41cb-92ff-d7eb6eaea806", title= "Crafts"),
                        Interest(id="7cd9aa61-5f8f-4725-95ef-5c7eb5535c4d", title= "Interior Design"),
                        Interest(id="89820d61-4add-41f6-8971-6133ab48788b", title= "Health"),
                        Interest(id="b672630b-a54a-4c2c-a478-5752865cdcb3", title= "Home Decor")
                    )
                ),
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.cache,
                httpStatusCode = 200
            )
        }

        val selectionLevel = "cohort"

        // Unlike the engagement and connect calls, this catch also absorbs CancellationException
        // and reports it as a 500 failure with null data.
        return try {
            val interestsApi = getApi().getInterests()
            // Cohort-level selection reads the cached interests
            val useCacheFlag = selectionLevel == "cohort"
            // The exploreFeaturedInterestsUuid parameter is ignored here; the request always sends
            // "explore".
            val response = interestsApi.fetchFlatInterests(
                useCache = useCacheFlag,
                exploreFeaturedInterestsUuid = "explore",
                authToken = authToken,
                pageKey = pageKey,
                experienceType = experienceType

            )
            val interests = getFormat().decodeFromString<List<Interest>>(response)
            ResponseDataObject(
                data = RecommendInterestsResponse(interests = interests),
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                httpStatusCode = 200
            )
        } catch (e: Exception) {
            ResponseDataObject(
                data = null,
                responseCode = ResponseCode.Fail,
                responseDataSource = ResponseDataSource.api,
                httpStatusCode = 500
            )
        }
    }

    private suspend fun connectDynamicInterestsForCurate(
        interestIds: List<String>,
        connectionType: String,
        logTag: String
    ): Boolean {
        return try {
            val response = getApi().getInterests().connectDynamicInterests(
                interestIds,
                connectionType,
                "curate-your-ltk"
            )
            if (isErrorPayload(response)) {
                onConsoleError?.invoke(
                    logTag,
                    IllegalStateException("$connectionType returned error payload")
                )
                false
            } else {
                true
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine still stops; without this the
            // generic catch would turn a cancel into a plain false.
            if (e is CancellationException) throw e
            onConsoleError?.invoke(logTag, e)
            false
        }
    }

    suspend fun fetchCurateRecommendedInterests(): ResponseDataObject<RecommendInterestsResponse> {
        // The curate flow always forces the bandit path, so it never gets the fixed fallback list.
        // Its explore uuid is passed but not used by the callee.
        return fetchOnboardingRecommendedInterests(
            exploreFeaturedInterestsUuid = "curate-your-ltk",
            pageKey = "home-feed",
            experienceType = "tab",
            isBanditEnabled = true
        )
    }

    suspend fun saveEngagements(
        currentTab: String,
        previousTab: String,
        engagements: List<BanditRecommendationsRequest.PostEngagementDto>,
        authTokenOverride: String
    ): Boolean {
        // An empty batch has nothing to flush and is reported as success without a network call or
        // token check.
        if (engagements.isEmpty()) return true

        // The token is trimmed before the blank check and before sending, so a token of only
        // spaces is rejected rather than sent.
        val token = authTokenOverride.trim()
        if (token.isBlank()) {
            onConsoleError?.invoke(
                "saveEngagements",
                IllegalStateException("saveEngagements called without auth token")
            )
            return false
        }

        return try {
            // The current tab is sent as pageKey and the previous tab as experienceType.
            val response = getApi().getActivities().saveEngagements(
                request = BanditRecommendationsRequest.forEngagementsFlush(
                    pageKey = currentTab,
                    experienceType = previousTab,
                    engagements = engagements
                ),
                authToken = token
            )
            // A body carrying an error code or an exception counts as a failure
            val hasErrorCode = Regex(""""errorCode"\s*:""").containsMatchIn(response)
            if (hasErrorCode || isErrorPayload(response)) {
                onConsoleError?.invoke(
                    "saveEngagements",
                    IllegalStateException("saveEngagements returned error payload")
                )
                false
            } else {
                true
            }
        } catch (e: Exception) {
            // Rethrown for the same reason as in connectDynamicInterestsForCurate: swallowing it
            // would keep a cancelled coroutine running as if the flush merely failed.
            if (e is CancellationException) throw e
            onConsoleError?.invoke("saveEngagements", e)
            false
        }
    }

    /**
     * Returns true when the body carries an "exception" field that is neither null nor empty.
     */
    private fun isErrorPayload(body: String): Boolean {
        // Leading and trailing whitespace is dropped before matching; a body without the literal
        // quoted key "exception" is never treated as an error.
        val trimmed = body.trim()
        if (!trimmed.contains("\"exception\"")) return false
        // Only a null or empty-string value counts as empty. Any other value, such as an object or
        // a non-empty string, makes the payload an error, so {"exception": {}} returns true.
        val emptyException = Regex(""""exception"\s*:\s*(null|"")""").containsMatchIn(trimmed)
        return !emptyException
    }

    suspend fun fetchFollows(
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Follows> {
        return try {
            val api = getApi().getLtk()
            val data = api.fetchFollows()

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                httpStatusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                httpStatusCode = 200
            )
        }
    }

    suspend fun fetchFollowsById(
        followsIds: List<String>,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Follows> {
        var rtnFollows: Follows? = null

        // An empty id list skips the request entirely and returns Ok with null data, the same
        // shape as a decoding failure.
        if (followsIds.isNotEmpty()) {
            try {
                val data = getApi().getLtk().fetchFollowsById(followsIds)

                rtnFollows = getFormat().decodeFromString(data)
            } catch (e: SerializationException) {
                onSerializationError?.invoke(e)
            }
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = rtnFollows,
            httpStatusCode = 200
        )
    }

    suspend fun fetchFollowersStatisticsById(profileId: String,
                                            useCacheFeatureFlag: Boolean): ResponseDataObject<FollowersStatistics> {
        return try {
            val data = getApi().getLtk().fetchFollowersStatisticsById(profileId)

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                httpStatusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                httpStatusCode = 200
            )
        }
    }

    suspend fun fetchSales(
        countryCode: String,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<AvailableSales> {
        return try {
            val overrideDate = getApplicationStorage().debugConfig.overrideDateIfEnabled
            // A non-blank debug override date is sent as-is, without format checks; otherwise the
            // current local date is used.
            val currentDateFormatted = with(KotlinExtensions) { overrideDate?.nullIfBlank() } ?: run {
                val currentDate = Clock.System.now()
                val timeZoneOffset =
                    TimeZone.currentSystemDefault().offsetAt(Clock.System.now())
                val currentDateFormatted =
                    currentDate.format(DateTimeComponents.Formats.ISO_DATE_TIME_OFFSET, timeZoneOffset)
                // Keeps only the date before "T". For example, 2024-03-05T23:10:00+02:00 gives
                // 2024-03-05, the local day even when UTC has a different date.
                currentDateFormatted.substring(0, currentDateFormatted.indexOf("T"))
            }

            val data = getApi().getSales().getSales(currentDateFormatted, countryCode, useCacheFeatureFlag)

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                httpStatusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                httpStatusCode = 200
            )
        }
    }

}
