package common

import api.interests.InterestsApi
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import java.util.concurrent.CancellationException
import models.interests.InterestFollowingResponse
import models.interests.InterestGroup
import models.interests.InterestTranslation
import models.interests.InterestTranslationResponse
import models.interests.RecommendGroupedInterestsResponse
import models.interests.RecommendInterestsResponse
import org.koin.core.component.KoinComponent

/**
 * Represents a repository for fetching and processing data from different sources.
 */
class Repo : KoinComponent {
    /**
     * An optional callback to log console errors. When called, supplies a string naming the
     * operation that failed and the throwable that caused the failure.
     */
    var onConsoleError: ((String, Throwable) -> Unit)? = null

    /**
     * A function used to fetch the grouped recommended interests for the onboarding flow. It takes
     * in the entry point for the API, along with the entry type. It returns the interest groups
     * wrapped in a response object.
     *
     * @param entryPoint the {@link String} that represents the entry point for the API
     * @param entryType the {@link String} that represents the entry type for the API
     * @returns a response containing the list of interest groups
     */
    suspend fun fetchOnboardingInterestGroups(
        entryPoint: String,
        entryType: String,
    ): ResponseDataObject<List<InterestGroup>> {
        // Stays empty unless parsing succeeds, so callers always receive a non-null list even on
        // error.
        var responseData: List<InterestGroup> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val groupedInterestsResponse =
                getApi().interests.fetchGroupedRecommendedInterests(
                    entryPoint,
                    entryType,
                )
            val formatted = RecommendGroupedInterestsResponse.fromJsonString(groupedInterestsResponse)
            // A body that fails to parse is treated like a failed call, so the caller gets Error
            // with an empty list rather than an exception.
            if (formatted != null) responseData = formatted.recommendedGroupedInterests
            else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates to the caller instead of being
            // swallowed by the generic catch below and reported as an API error.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            // Logging is skipped when no callback is set; the failure is still reported through
            // the returned code.
            onConsoleError?.invoke("fetchOnboardingInterestGroups", e)
        }

        // The status code is derived, not taken from the HTTP response: any failure, whether
        // network or parsing, maps to 500 and success to 200.
        return ResponseDataObject(
            code = responseCode,
            source = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Fetches the recommended interests for the onboarding flow.
     *
     * @param entryPoint The entry point for the API (defaults to "onboarding").
     * @param previousPoint The previous point for the API.
     * @param entryType The entry type for the API (defaults to "profile").
     * @param entryId The entry ID for the API (defaults to null).
     * @param excludeConnectedInterests Whether connected interests are excluded (defaults to null).
     * @return ResponseDataObject<RecommendInterestsResponse> The response containing the recommended
     * interests data. */
    suspend fun fetchOnboardingRecommendedInterests(
        entryPoint: String = "onboarding",
        previousPoint: String? = null,
        entryType: String = "profile",
        entryId: String? = null,
        excludeConnectedInterests: Boolean? = null,
    ): ResponseDataObject<RecommendInterestsResponse> {
        var responseData: RecommendInterestsResponse? = null
        var responseCode = ResponseCode.Ok

        try {
            val recommendationsResponse =
                getApi().interests.fetchRecommendedInterests(
                    entryPoint,
                    previousPoint,
                    entryType,
                    entryId,
                    excludeConnectedInterests,
                )
            // Unlike the list-returning methods, data here is null on failure, so callers must
            // check the code or handle a null payload.
            responseData = RecommendInterestsResponse.fromJsonString(recommendationsResponse)
            if (responseData == null) responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so cancelling the calling coroutine is not turned into an Error response.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("fetchOnboardingRecommendedInterests", e)
        }

        // On any failure this carries code Error, status 500 and null data.
        return ResponseDataObject(
            code = responseCode,
            source = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Finds the interest IDs that the user is following.
     *
     * @param interestIds the list of interest IDs to be checked
     * @return a `ResponseDataObject<List<String>>`
     */
    suspend fun findFollowingInterestIds(
        interestIds: List<String>,
    ): ResponseDataObject<List<String>> {
        var responseData: List<String> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                getApi().interests
                    .findFollowingInterests(interestIds)
            val formatted = InterestFollowingResponse.fromJsonString(response)
            if (formatted != null) {
                // Only the followed subset of the given IDs is expected here; an empty input list
                // yields whatever the service returns for it, typically empty.
                responseData = formatted.followedInterestIds()
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("findFollowingInterestIds", e)
        }

        return ResponseDataObject(
            code = responseCode,
            source = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Finds following dynamic interest IDs.
     *
     * @param interestIds The list of interest IDs.
     * @return A ResponseDataObject containing the list of followed interest IDs.
     */
    suspend fun findFollowingDynamicInterestIds(
        interestIds: List<String>,
    ): ResponseDataObject<List<String>> {
        var responseData: List<String> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                getApi().interests
                    .findFollowingDynamicInterests(interestIds)
            // Parsed with the same response model as the non-dynamic lookup, so both endpoints
            // must return the same shape.
            val formatted = InterestFollowingResponse.fromJsonString(response)
            if (formatted != null) {
                responseData = formatted.followedInterestIds()
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("findFollowingDynamicInterestIds", e)
        }

        return ResponseDataObject(
            code = responseCode,
            source = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Fetches the translations for a list of interest IDs in the specified language.
     */
    suspend fun fetchInterestTranslations(
        interestIds: List<String>,
        languageCode: String,
    ): ResponseDataObject<List<InterestTranslation>> {
        var responseData: List<InterestTranslation> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                getApi().interests.fetchInterestTranslations(
                    interestIds = interestIds,
                    languageCode = languageCode,
                )
            // A body that does not parse leaves the list empty and marks the result as Error.
            val formatted = InterestTranslationResponse.fromJsonString(response)
            if (formatted != null) {
                responseData = formatted.interestTranslations
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not reported as a translation failure.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            // The operation name passed here identifies which call failed in the shared error
            // callback.
            onConsoleError?.invoke("fetchInterestTranslations", e)
        }

        return ResponseDataObject(
            code = responseCode,
            source = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

}
