package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerializationException
import models.AddWish
import models.Auth
import models.BrandProfile
import models.BrandProfileResponse
import models.CommissionProfileResponse
import models.CreatorServiceAccount
import models.CreatorServiceAccountWrapper
import models.FollowResponse
import models.FollowersRequestData
import models.Wish
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {

    // Called whenever a response body cannot be decoded
    var onSerializationError: ((SerializationException) -> Unit)? = null

    // region 1st Party API Wishes
    suspend fun addWish(ltkProductId: String): ResponseDataObject<Wish> {
        // Stays null when decoding fails, yet the result below is still Ok with 200, so callers
        // must check data for null.
        var wish: Wish? = null
        try {
            val responseString = api.ltk.addWish(ltkProductId)
            wish = format.decodeFromString<AddWish>(responseString).wish
        } catch (e: SerializationException) {
            // Only SerializationException is caught; network errors from the api call reach the
            // caller.
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = wish,
            httpResponseStatusCode = HttpStatusCode.OK.value
        )
    }
    // endregion

    // region 1st Party API Follows
    suspend fun addFollows(follow: FollowersRequestData, isFollowRequestedFromMatchMaking: Boolean = false)
            : ResponseDataObject<FollowResponse> {

        // Recorded before the request, so the flag reflects this attempt even if the call or
        // decoding fails.
        setWasLatestFollowRequestedFromMatchmaking(isFollowRequestedFromMatchMaking)

        val responseString = api.ltk.addFollow(follow)
        var response: FollowResponse? = null
        try {
            response = format.decodeFromString<FollowResponse>(responseString)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        // On a decoded follow response, flag that the follows changed
        if (response != null) {
            setFlagIsTotalCreatorsFollowedChanged(true)
        }
        // Status fields are derived from whether decoding succeeded, not from the server reply: a
        // null response is reported as 404 "not found" while responseCode stays Ok.
        val code = if (response != null) HttpStatusCode.OK.value else HttpStatusCode.NotFound.value
        // "0" rather than "200" marks success in the string form.
        val codeString = if (response != null) "0" else "404"
        val responseText = if (response != null) "success" else "not found"
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            httpResponseStatusCode = code,
            httpResponseStatusCodeString = codeString,
            httpResponseStatusText = responseText
        )
    }
    suspend fun removeFollows(ids: List<String>): ResponseDataObject<Any> {
        val response = api.ltk.removeFollow(ids)
        // A missing response falls back to 404; only 204 No Content counts as a successful
        // removal, so a plain 200 is reported as "not found".
        val code = response?.status?.value ?: HttpStatusCode.NotFound.value
        if (code == HttpStatusCode.NoContent.value) {
            setFlagIsTotalCreatorsFollowedChanged(true)
        }
        val responseText = if (code == HttpStatusCode.NoContent.value) "success" else "not found"
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = { Unit },
            httpResponseStatusCode = code,
            httpResponseStatusCodeString = code.toString(),
            httpResponseStatusText = responseText
        )
    }
    // endregion

    // region Auth
    suspend fun createAuthToken(username: String, password: String): ResponseDataObject<Auth> {
        var auth: Auth? = null
        try {
            val responseString = api.authentication.createAuthToken(username, password)
            auth = format.decodeFromString<Auth>(responseString)
            // Saved only after a successful decode, since a SerializationException skips this
            // line; errors other than SerializationException propagate to the caller.
            applicationStorage.account.saveAuth(auth)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        // Reports Ok and 200 even when decoding failed; a null auth is the only sign of failure.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = auth,
            httpResponseStatusCode = HttpStatusCode.OK.value
        )
    }

    
    // endregion

    // region Creator Service
    suspend fun fetchCreatorAccount(accountId: String, xIdToken: String): ResponseDataObject<CreatorServiceAccount> {
        var creatorServiceAccount: CreatorServiceAccount? = null
        try {
            val responseString = api.creatorService.fetchCreatorServiceAccount(accountId, xIdToken)
            // Only the account inside the wrapper is kept; a body without the wrapper shape ends
            // up as null data.
            creatorServiceAccount = format.decodeFromString<CreatorServiceAccountWrapper>(responseString).account
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = creatorServiceAccount,
            httpResponseStatusCode = HttpStatusCode.OK.value
        )
    }

    /**
     * A decode failure reports ResponseCode.Error and HTTP 500 with null data, unlike the wish,
     * follow, auth and creator-account calls, which still report Ok.
     */
    suspend fun fetchCommissionProfile(accountId: String, xIdToken: String): ResponseDataObject<CommissionProfileResponse> {
        var response: CommissionProfileResponse? = null
        var code = ResponseCode.Ok
        try {
            val responseString = api.creatorService.fetchCreatorServiceAccountCommissionProfile(accountId, xIdToken)
            response = format.decodeFromString<CommissionProfileResponse>(responseString)
        } catch (e: SerializationException) {
            code = ResponseCode.Error
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = code,
            responseDataSource = ResponseDataSource.api,
            data = response,
            httpResponseStatusCode = if (code == ResponseCode.Ok) HttpStatusCode.OK.value else HttpStatusCode.InternalServerError.value
        )
    }
    
    /**
     * Same contract as fetchCommissionProfile: a decode failure turns into ResponseCode.Error and
     * HTTP 500; only the brand field of the wrapper is returned.
     */
    suspend fun fetchBrandProfile(advertiserId: String): ResponseDataObject<BrandProfile> {
        var brandProfile: BrandProfile? = null
        var code = ResponseCode.Ok
        try {
            val responseString = api.brandsApi.fetchDiscoveryBrandProfile(advertiserId)
            brandProfile = format.decodeFromString<BrandProfileResponse>(responseString).brand
        } catch (e: SerializationException) {
            code = ResponseCode.Error
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = code,
            responseDataSource = ResponseDataSource.api,
            data = brandProfile,
            httpResponseStatusCode = if (code == ResponseCode.Ok) HttpStatusCode.OK.value else HttpStatusCode.InternalServerError.value
        )
    }
    
    // endregion
}
