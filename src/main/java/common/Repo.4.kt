package common

import api.interests.InterestsApi
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import java.util.concurrent.CancellationException
import models.interests.Interest
import models.interests.ListPostsInterestsResponse
import models.interests.SearchInterestsResponse
import org.koin.core.component.KoinComponent

// This file holds one section of the Repo class. It covers fetching, searching, following and
// selecting interests, and the console error hook they report through. The members below are
// declared in other sections of the class:
//   private fun getApi(): Api
//   private suspend fun connectDynamicInterestsForCurate(interestIds: List<String>, connectionType: String, logTag: String): Boolean
//   private fun isErrorPayload(body: String): Boolean
class Repo : KoinComponent {
    /**
     * Receives a tag naming the failing step and the exception. When unset, failures are dropped
     * silently and only the return value shows them.
     */
    var onConsoleError: ((String, Throwable) -> Unit)? = null

    suspend fun fetchPostInterests(postId: String): ResponseDataObject<List<Interest>> {
        var error: Boolean = false
        var interests: List<Interest> = emptyList()
        
        try {
            val interestsApi: InterestsApi = getApi().interests
            // Only one post id is sent, so only that post's interests are read back from the
            // response.
            val rawResponse: String = interestsApi.fetchPostInterests(listOf(postId))
            val parsed: ListPostsInterestsResponse? = ListPostsInterestsResponse.fromJsonString(rawResponse)
            
            // An unparseable body counts as an error, so the result carries the Error code, 500
            // and an empty list.
            if (parsed == null) {
                error = true
            } else {
                interests = parsed.interestsForPost(postId)
            }
        } catch (e: CancellationException) {
            // Rethrown before the general catch so coroutine cancellation propagates instead of
            // being reported as an API error.
            throw e
        } catch (e: Exception) {
            error = true
            onConsoleError?.invoke("fetchPostInterests", e)
        }
        
        // The numeric status is produced here, 500 on any failure and 200 otherwise; it is not the
        // HTTP status of the call.
        return ResponseDataObject(
            if (error) ResponseCode.Error else ResponseCode.Ok,
            ResponseDataSource.api,
            interests,
            if (error) 500 else 200
        )
    }

    suspend fun searchInterests(keyword: String, limit: Int): ResponseDataObject<List<Interest>> {
        var error = false
        var interests: List<Interest> = emptyList()
        try {
            val interestsApi = getApi().interests
            val rawResponse = interestsApi.searchInterests(keyword, limit)
            val response = SearchInterestsResponse.fromJsonString(rawResponse)
            if (response == null) {
                error = true
            } else {
                // Only the similar interests from the search response are returned.
                interests = response.similarInterests
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = true
            onConsoleError?.invoke("searchInterests", e)
        }
        return ResponseDataObject(
            if (error) ResponseCode.Error else ResponseCode.Ok,
            ResponseDataSource.api,
            interests,
            if (error) 500 else 200
        )
    }

    suspend fun followInterest(
        interestId: String,
        dynamicEquivalentId: String? = null,
        origin: String = "onboarding"
    ): Boolean {
        return try {
            val interestsApi = getApi().interests
            val followResponse = interestsApi.followInterests(listOf(interestId), origin)
            // The follow call can return an error body without throwing, so the payload is checked
            // before reporting success.
            if (isErrorPayload(followResponse)) {
                onConsoleError?.invoke(
                    "followInterest",
                    IllegalStateException("followInterests returned error payload")
                )
                // Returns from the function directly, skipping the dynamic-equivalent link.
                return false
            }
            // A null or blank id skips the link step entirely.
            if (!dynamicEquivalentId.isNullOrBlank()) {
                // A failure to link the dynamic equivalent is logged but does not fail the follow.
                try {
                    getApi().interests.connectDynamicInterests(
                        listOf(dynamicEquivalentId),
                        origin = origin
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onConsoleError?.invoke("followInterest.dynamicEquivalent", e)
                }
            }
            // Reached even if linking the dynamic equivalent failed; true reflects only the main
            // follow.
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onConsoleError?.invoke("followInterest", e)
            false
        }
    }

    suspend fun unfollowInterest(
        interestId: String,
        dynamicEquivalentId: String? = null
    ): Boolean {
        return try {
            val interestsApi = getApi().interests
            val unfollowResponse = interestsApi.unfollowInterests(listOf(interestId))
            // Unlike the follow call, this response may be null, and null is treated like an error
            // payload.
            if (unfollowResponse == null || isErrorPayload(unfollowResponse)) {
                onConsoleError?.invoke(
                    "unfollowInterest",
                    IllegalStateException("unfollowInterests returned null/error payload")
                )
                // Returns early, so the dynamic equivalent is not unlinked when the unfollow
                // fails.
                return false
            }
            if (!dynamicEquivalentId.isNullOrBlank()) {
                // A failure to unlink the dynamic equivalent is logged but does not fail the unfollow.
                try {
                    getApi().interests.disconnectDynamicInterests(
                        listOf(dynamicEquivalentId)
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onConsoleError?.invoke("unfollowInterest.dynamicEquivalent", e)
                }
            }
            // True even if unlinking the dynamic equivalent failed.
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onConsoleError?.invoke("unfollowInterest", e)
            false
        }
    }

    suspend fun selectDynamicInterestsForCurate(interestIds: List<String>): Boolean {
        // An empty list counts as success with no network call.
        if (interestIds.isEmpty()) return true
        return connectDynamicInterestsForCurate(
            interestIds = interestIds,
            connectionType = "selects",
            logTag = "selectDynamicInterestsForCurate"
        )
    }

    suspend fun dismissDynamicInterestsForCurate(interestIds: List<String>): Boolean {
        // An empty list counts as success with no network call. Otherwise this differs from select
        // only in the connection type and log tag.
        if (interestIds.isEmpty()) return true
        return connectDynamicInterestsForCurate(
            interestIds = interestIds,
            connectionType = "dismisses",
            logTag = "dismissDynamicInterestsForCurate"
        )
    }
}
