/*
 * Wraps publisher network calls behind a check on the inherited authorizationToken, which must be
 * non-null and non-blank. Without a usable token, the favorites and commission methods return
 * missingPublisherAuthLiveData without making a request. The product methods fail instead through
 * an error thrown by fetchPublisherProductList. Favorites and commissions go straight to
 * ClientFactory clients. Products go through one suspend helper that is exposed both as LiveData
 * and as an Rx Single. Influencer and account-user calls pass the token unchecked to
 * CreatorAccountApiAdapter along with User.currentUser.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.CreatorAccountApiAdapter
import com.cyrorio.liketoknowit.account.auth0.network.response.ApiResponseAccountUsers
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseCommissionsByDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.utilities.DateConverter

import common.CoroutineScope

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CancellationException
import java.util.TimeZone

import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxSingle

import org.joda.time.DateTime

// SUPPRESS(TooManyFunctions)
class PublisherApiHelper(context: Context) : BaseApiFetcher<@JvmSuppressWildcards ApiResponsePublisherFavoritesList>(context) {

    /**
     * Does the product-list request for both fetchProducts and fetchProductsRx, and receives the
     * already-checked token on each call.
     */
    private val publisherProductListFetcher = PublisherProductListFetcher(context)
    private val creatorAccountApiAdapter = CreatorAccountApiAdapter()

    internal fun fetchFavorites(
        productIds: List<String>? = null,
        folderIds: List<String>? = null,
        favoriteIds: List<String>? = null,
        limit: Int?,
        cursor: String?
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> {

        // A null or blank token skips the request. Limit falls back to 20, and the cursor is sent
        // unchanged as beforeId.
        return authorizationToken?.takeIf { it.isNotBlank() }?.let { authToken ->
            ClientFactory.pubV1ApiClient.fetchFavorites(
                authToken = authToken,
                productIds = productIds,
                folderIds = folderIds,
                favoriteIds = favoriteIds,
                limit = limit ?: 20,
                beforeId = cursor
            )
        } ?: missingPublisherAuthLiveData()
    }

    internal fun searchFavorites(
        folderIds: List<String>?,
        query: String,
        sort: SearchPublisherSortBy,
        limit: Int?,
        cursor: String? = "0"
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> {
        // Here the cursor is an offset string: null or empty becomes "0", so cursor "" sends
        // offset "0" and cursor "40" sends "40". The sort enum is sent as its value.
        return authorizationToken?.takeIf { it.isNotBlank() }?.let { authToken ->
            ClientFactory.pubV1ApiClient.searchFavorites(
                authToken = authToken,
                folderIds = folderIds,
                query = query,
                limit = limit ?: 20,
                sort = sort.value,
                offset = if (cursor.isNullOrEmpty()) "0" else cursor
            )
        } ?: missingPublisherAuthLiveData()
    }

    internal fun removeFavorites(favoriteIds: List<String>): LiveData<ApiResponse<Boolean>> {
        return authorizationToken?.takeIf { it.isNotBlank() }?.let { authToken ->
            ClientFactory.pubV1ApiClient.removeFavorites(
                authToken = authToken,
                favoriteIds = favoriteIds.toTypedArray()
            )
        } ?: missingPublisherAuthLiveData()
    }

    internal fun getYtdCommissions(): LiveData<ApiResponse<ApiResponseCommissionsByDate>> {

        // The range runs from the start of the current year up to now and is grouped by month,
        // with the device zone id sent alongside.
        return authorizationToken?.takeIf { it.isNotBlank() }?.let { authToken ->
            val calendar = DateTime.now()
            // The year comes from the device clock in its default zone.
            val startDate = "${calendar.year().get()}-01-01T00:00:00.000Z"

            ClientFactory.analyticsApiClient.getCommissions(
                authorizationToken = authToken,
                startDate = startDate,
                endDate = DateConverter.toDate(System.currentTimeMillis()),
                timeZone = TimeZone.getDefault().id,
                groupBy = "month",
                sourceDs = "ltk"
            )
        } ?: missingPublisherAuthLiveData()
    }

    internal fun fetchProducts(productIds: List<String>): LiveData<ApiResponse<ApiResponsePublisherProductList>> {
        // Returns the LiveData at once and fills it later from the IO scope via postValue, because
        // the work runs off the main thread.
        return MediatorLiveData<ApiResponse<ApiResponsePublisherProductList>>().also { liveData ->
            CoroutineScope.ioScope.launch {
                try {
                    liveData.postValue(ApiResponse.success(fetchPublisherProductList(productIds)))
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine ends normally instead of posting
                    // an error. Every other failure, including the missing-token error, is wrapped
                    // as ApiError.
                    if (e is CancellationException) throw e
                    liveData.postValue(ApiResponse.error(ApiError(ApiException.wrap(e))))
                }
            }
        }
    }

    internal fun fetchProductsRx(productIds: List<String>): Single<ApiResponsePublisherProductList> {
        // rxSingle runs the suspend fetch for each subscription on the IO scheduler. Any thrown
        // error, including a missing token, ends the Single with onError.
        return rxSingle {
            fetchPublisherProductList(productIds)
        }.subscribeOn(Schedulers.io())
    }

    internal fun fetchInfluencerData(): LiveData<ApiResponse<InfluencerData>> {
        // The token may be null or blank here, since no guard runs before the adapter call.
        return creatorAccountApiAdapter.fetchInfluencerData(
            authorizationToken = authorizationToken,
            currentUser = User.currentUser
        )
    }

    internal fun fetchInfluencerDataRx(): Single<InfluencerData> {
        return creatorAccountApiAdapter.fetchInfluencerDataRx(
            authorizationToken = authorizationToken,
            currentUser = User.currentUser
        )
    }

    internal fun fetchAccountUsers(): LiveData<ApiResponse<ApiResponseAccountUsers>> {
        return creatorAccountApiAdapter.fetchAccountUsers(
            authorizationToken = authorizationToken,
            currentUser = User.currentUser
        )
    }

    private suspend fun fetchPublisherProductList(productIds: List<String>): ApiResponsePublisherProductList {
        // error() throws IllegalStateException with the shared message, and each caller turns it
        // into its own error result.
        return authorizationToken?.takeIf { it.isNotBlank() }?.let { authToken ->
            publisherProductListFetcher.fetch(authToken, productIds)
        } ?: error(MISSING_PUBLISHER_AUTH_TOKEN_MESSAGE)
    }
}
