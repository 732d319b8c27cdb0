/*
 * Wraps `ClientFactory.creatorAccountApiClient` calls for the creator account. Each public method
 * checks its inputs in a fixed order: user, auth token, id token, then an id. The first missing
 * one is reported as an error and no request is made. The LiveData methods return a
 * `MediatorLiveData` that forwards the client LiveData's first emission and then detaches. The Rx
 * method runs a blocking Retrofit call on the IO scheduler and either maps the result to
 * `InfluencerData` or throws. Both influencer paths reject users flagged `needsAcceptTerms` with a
 * "latest terms" error. They also pass the current user's email and rs ids into the conversion.
 */
package com.cyrorio.liketoknowit.account.auth0.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.response.ApiResponseAccountUsers
import com.cyrorio.liketoknowit.account.auth0.network.response.ApiResponseCreatorAccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import com.cyrorio.liketoknowit.api.error.ApiHttpException
import okhttp3.ResponseBody
import retrofit2.Response

class CreatorAccountApiAdapter {

    fun fetchInfluencerData(
        authorizationToken: String?,
        currentUser: User?
    ): LiveData<ApiResponse<InfluencerData>> {
        // Early errors go through `postValue`, so they reach observers on a later main-thread
        // pass. An observer attached right after return still receives them, because the mediator
        // keeps its latest value.
        val response = MediatorLiveData<ApiResponse<InfluencerData>>()
        if (currentUser == null) {
            postError(response, "Missing creator account user")
            return response
        }

        // A blank token is treated exactly like a null one.
        val authorizationTokenValue = authorizationToken?.takeIf { it.isNotBlank() }
        if (authorizationTokenValue == null) {
            postError(response, "Missing creator account auth token")
            return response
        }

        val idToken = currentUser.authToken?.id?.takeIf { it.isNotBlank() }
        if (idToken == null) {
            postError(response, "Missing creator account id token")
            return response
        }

        // The publisher id is preferred. A blank publisher id falls through to `rsUserId`.
        val publisherId = currentUser.nonBlankPublisherOrRsUserId()
            ?: run {
                postError(response, "Missing creator account user id")
                return response
            }

        val source = ClientFactory.creatorAccountApiClient.fetchUser(
            authorizationTokenValue,
            idToken,
            publisherId
        )

        // The source is only observed while the returned LiveData has an active observer. Removing
        // it on the first emission means exactly one response is forwarded and later emissions are
        // ignored.
        response.addSource(source) { apiResponse ->
            response.removeSource(source)
            // Converts the client response into success or a specific error.
            response.value = apiResponse.toCreatorInfluencerApiResponse(currentUser)
        }

        return response
    }

    fun fetchInfluencerDataRx(
        authorizationToken: String?,
        currentUser: User?
    ): Single<InfluencerData> {
        // Validation failures become `Single.error` with the same messages as the LiveData path,
        // before any network work happens.
        if (currentUser == null) {
            return Single.error(ApiException("Missing creator account user"))
        }

        val authorizationTokenValue = authorizationToken?.takeIf { it.isNotBlank() }
            ?: return Single.error(ApiException("Missing creator account auth token"))
        val idToken = currentUser.authToken?.id?.takeIf { it.isNotBlank() }
            ?: return Single.error(ApiException("Missing creator account id token"))
        val publisherId = currentUser.nonBlankPublisherOrRsUserId()
            ?: return Single.error(ApiException("Missing creator account user id"))

        // `fromCallable` defers the blocking `execute` until subscription. `subscribeOn` runs it,
        // and the following `map`, on an IO thread.
        return Single.fromCallable {
            ClientFactory.creatorAccountApiClient.fetchUserCall(
                authorizationTokenValue,
                idToken,
                publisherId
            ).execute()
        }.subscribeOn(Schedulers.io())
            .map { response ->
                response.throwApiHttpExceptionIfUnsuccessful()
                // A successful response with a null body is turned into an exception rather than a
                // null result.
                val creatorAccountUser = response.body()
                    ?: throw ApiException("Missing creator account user response")
                // Only an explicit true rejects the user. A null user or a null flag lets the
                // conversion proceed.
                if (creatorAccountUser.user?.needsAcceptTerms == true) {
                    throw ApiException("latest terms")
                }
                creatorAccountUser.toInfluencerData(
                    currentUser.email,
                    currentUser.rsAccountId,
                    currentUser.rsUserId
                ) ?: throw ApiException("Missing creator influencer data")
            }
    }

    /**
     * Unlike the influencer path, this keys the request on `rsAccountId` and forwards the client
     * response unchanged.
     */
    fun fetchAccountUsers(
        authorizationToken: String?,
        currentUser: User?
    ): LiveData<ApiResponse<ApiResponseAccountUsers>> {
        val response = MediatorLiveData<ApiResponse<ApiResponseAccountUsers>>()
        if (currentUser == null) {
            postError(response, "Missing creator account user")
            return response
        }

        val authorizationTokenValue = authorizationToken?.takeIf { it.isNotBlank() }
        if (authorizationTokenValue == null) {
            postError(response, "Missing creator account auth token")
            return response
        }

        val idToken = currentUser.authToken?.id?.takeIf { it.isNotBlank() }
        if (idToken == null) {
            postError(response, "Missing creator account id token")
            return response
        }

        val accountId = currentUser.rsAccountId?.takeIf { it.isNotBlank() }
        if (accountId == null) {
            postError(response, "Missing creator account id")
            return response
        }

        val source = ClientFactory.creatorAccountApiClient.fetchAccountUsers(
            authorizationTokenValue,
            idToken,
            accountId
        )

        // Forwards a single response, as in `fetchInfluencerData`.
        response.addSource(source) { apiResponse ->
            response.removeSource(source)
            response.value = apiResponse
        }

        return response
    }

    /**
     * The checks run in order: a null response, then a client-reported failure (passed through as
     * its own `apiError`), then a missing body, terms acceptance and conversion. The first failing
     * check decides the error.
     */
    private fun ApiResponse<ApiResponseCreatorAccountUser>?.toCreatorInfluencerApiResponse(
        fallbackUser: User
    ): ApiResponse<InfluencerData> {
        if (this == null) return ApiResponse.error(ApiError("Missing creator account response"))
        if (isNotSuccessful) return ApiResponse.error(apiError)

        val creatorAccountUser = data
            ?: return ApiResponse.error(ApiError("Missing creator account user response"))

        if (creatorAccountUser.user?.needsAcceptTerms == true) {
            // Wraps an `ApiException` carrying the same "latest terms" message the Rx path throws.
            return ApiResponse.error(ApiError(ApiException("latest terms")))
        }

        val influencerData = creatorAccountUser.toInfluencerData(
            fallbackUser.email,
            fallbackUser.rsAccountId,
            fallbackUser.rsUserId
        ) ?: return ApiResponse.error(ApiError("Missing creator influencer data"))

        return ApiResponse.success(influencerData)
    }

    /**
     * For example, a publisher id of " " and an rsUserId of "42" give "42". If both are blank or
     * null, the result is null.
     */
    private fun User.nonBlankPublisherOrRsUserId(): String? =
        publisherId?.takeIf { it.isNotBlank() } ?: rsUserId?.takeIf { it.isNotBlank() }

    private fun <T> postError(response: MediatorLiveData<ApiResponse<T>>, message: String) {
        response.postValue(ApiResponse.error(ApiError(message)))
    }
}

/**
 * Does nothing for 2xx responses and leaves their body untouched.
 */
fun <T : Any> Response<T>.throwApiHttpExceptionIfUnsuccessful() {
    if (!isSuccessful) {
        // The exception is created from the full `Response` before its error body is closed.
        val exc = ApiHttpException(this)
        // Close the error body before throwing.
        errorBody()?.close()
        throw exc
    }
}
