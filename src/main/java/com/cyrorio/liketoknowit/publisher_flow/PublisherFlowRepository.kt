/*
 * Exposes publisher-side operations (profiles, favorites, folders, products, earnings, shop stats,
 * post updates, media uploads, recent searches and retailer rules) to callers in four shapes:
 * MainThreadMediatorLiveData, RxJava Singles, plain callbacks and suspend functions. Most LiveData
 * methods share one pattern. They check isLoggedInAndConnected, build a mediator bound to the
 * caller's CoroutineScope, attach a helper's LiveData as a source that is removed on its first
 * emission, and repost either that response or an error built from its apiError. The Single
 * methods subscribe on the IO scheduler and deliver on the Android main thread. Access level and
 * auth tokens are read from the global User.currentUser at call time. The product summary pages
 * through a cursor-based daily-sales endpoint before mapping the result.
 */
package com.cyrorio.liketoknowit.publisher_flow

import android.net.Uri

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PubV1ApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PubV2ApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PublisherApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestUpdateProfileInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAddFolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseCommissionsByDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseFavoriteToFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductEarnings
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductSummary
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.mergeByDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.toLegacyProductSummary
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.CommissionProfileStore
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.toCommissionRules
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailLinkContext
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts
import com.cyrorio.liketoknowit.utilities.DateConverter
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.Repo
import common.api.Api
import common.format
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException

import models.ShopStatsResponse
import models.createpost.request.UpdatePostRequest
import models.createpost.response.UpdatePostResponse
import models.creatoranalytics.modern.DailyProductsSoldDay
import models.creatoranalytics.modern.DailyProductsSoldResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Holds no mutable state of its own; every method reads its inputs, the injected helpers,
 * appDatabase DAOs or User.currentUser at call time, so calls can be made in any order.
 */
class PublisherFlowRepository(
    private val appDatabase: AppDatabase,
    private val pubV1ApiHelper: PubV1ApiHelper,
    private val pubV2ApiHelper: PubV2ApiHelper,
    private val ltkWebApiHelper: LtkWebApiHelper,
    private val commonRepo: Repo,
    private val publisherFetchApiHelper: PublisherApiHelper
) : AbstractRepository(), KoinComponent {
    /**
     * Resolved lazily by Koin on first access. Only fetchShopStats, updateLtk and getLtk use it;
     * the other network calls go through the constructor helpers.
     */
    val api: Api by inject()
    /**
     * Returns null when isLoggedInAndConnected fails, so callers must null-check before observing.
     * Otherwise it returns at once; the value arrives later through the mediator.
     */
    fun createProfile(
        profile: PublisherProfile,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        // The mediator is tied to the caller's scope, and that scope decides how long delivery
        // stays possible.
        val apiResponseMLD = MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile?>?>(
            lifeCycleScope
        )
        val apiResponseData = ltkWebApiHelper.createProfile(profile)
        // Removing the source inside its own callback forwards only the first emission from the
        // helper, so later emissions from the same LiveData are ignored.
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            // Success needs both isSuccessful and non-null data. A successful response with a null
            // body is reposted as an error.
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                // A null apiResponse gives an error whose apiError is null, so observers cannot
                // rely on a message being present.
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Same one-shot pattern as createProfile, sending profileId and the update body to
     * ltkWebApiHelper. Returns null when not logged in or not connected.
     */
    fun updateProfileInfo(
        profileId: String,
        profileInfo: ApiRequestUpdateProfileInfo,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD = MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile?>?>(
            lifeCycleScope
        )
        val apiResponseData = ltkWebApiHelper.updateProfileInfo(profileId, profileInfo)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Has no login check and never returns null. An unusable access level is reported as an error
     * value instead. The endpoint is chosen from the current user's access level.
     */
    fun fetchProfiles(
        lifeCycleScope: CoroutineScope,
        retry: Boolean = true
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseProfileList?>?> {
        Timber.d("fetchprofiles: fetchProfiles(scope)")
        val apiResponseMLD = MainThreadMediatorLiveData<ApiResponse<ApiResponseProfileList?>?>(
            lifeCycleScope
        )
        // Assigned exactly once in each branch below. In the admin branch id stays null, and
        // elsewhere apiKey is null.
        val apiKey: String?
        var id: String? = null
        val accessLevel: Int? = User.currentUser?.influencerData?.accessLevel
        // Admins are identified by rsAccountId, which becomes apiKey for the admin profiles
        // endpoint.
        if (accessLevel != null && accessLevel == AccessLevel.ADMIN.code) {
            Timber.d("fetchprofiles: is admin, use rsAccountId " + User.currentUser?.rsAccountId)
            apiKey = User.currentUser?.rsAccountId
        } else {
            // Only the product-search-only and no-commission-detail levels use publisherId. For
            // example, a no-commission-detail user with publisherId "p1" gets id "p1" and apiKey
            // null. Any other level, or a null level, leaves both null.
            id = if (accessLevel != null && accessLevel == AccessLevel.PROUCT_SEARCH_ONLY.code) {
                Timber.d("fetchprofiles: SearchOnly, use publisherId " + User.currentUser?.publisherId)
                User.currentUser?.publisherId
            } else if (accessLevel != null && accessLevel == AccessLevel.NO_COMMISSION_DETAIL.code) {
                Timber.d("fetchprofiles: NoComm, use publisherId " + User.currentUser?.publisherId)
                User.currentUser?.publisherId
            } else {
                null
            }
            apiKey = null
        }
        // Both are null when the level is unrecognised or the chosen user field is null. That case
        // skips straight to the error posted in the else branch.
        if (apiKey != null || id != null) {
            var fetchProfilesData: LiveData<ApiResponse<ApiResponseProfileList>>? = null
            if (apiKey != null) {
                Timber.d("fetchprofiles: fetchProfiles() -> fetchAdminProfiles()")
                fetchProfilesData = pubV2ApiHelper.fetchAdminProfiles(apiKey)
            }
            // Reached on the non-admin path, or when the admin call yields null. Here the
            // contributor call is made only if id is set.
            if (fetchProfilesData == null) {
                if (id != null) {
                    Timber.d("fetchprofiles: fetchProfiles() -> fetchContributorProfiles()")
                    fetchProfilesData = pubV2ApiHelper.fetchContributorProfiles(id)
                } else {
                    Timber.d("fetchprofiles: fetchProfiles() -> no id, error & finish")
                    // Posts the error and returns at once with no source attached, so this is the
                    // only value the mediator will ever emit.
                    apiResponseMLD.postValue(ApiResponse.error(ApiError("missing id")))
                    return apiResponseMLD
                }
            }
            // Copied into a val so the lambda below captures a fixed reference rather than the
            // mutable local.
            val profilesData = fetchProfilesData
            apiResponseMLD.addSource(profilesData) { apiResponse ->
                apiResponseMLD.removeSource(profilesData)
                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                    // Logs the number of profiles received, counting 0 when mProfiles is null.
                    Timber.d("fetchprofiles: fetchProfiles() -> got " + (apiResponse.data!!.mProfiles?.size ?: 0))
                    apiResponseMLD.postValue(apiResponse)
                } else {
                    Timber.d("fetchprofiles: fetchProfiles() -> fail, not successful or empty profiles")
                    apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
                }
            }
        } else {
            // Reached when neither apiKey nor id could be derived from the current user.
            apiResponseMLD.postValue(
                ApiResponse.error(ApiError("fetchprofiles: fabActive: unknown access level for creator"))
            )
        }
        return apiResponseMLD
    }

    /**
     * Unlike the methods that repost the raw response, this one unwraps mUsers and rewraps it in a
     * new success response. Observers therefore receive the bare list.
     */
    fun fetchAccountUsers(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<List<AccountUser>?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<List<AccountUser>?>?>(lifeCycleScope)
        val apiResponseData = publisherFetchApiHelper.fetchAccountUsers()
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                // mUsers may itself be null even though the response body is not, so a success can
                // carry null data.
                apiResponseMLD.postValue(ApiResponse.success(apiResponse.data!!.mUsers))
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Each optional list stays null when omitted. A supplied list has its null entries removed
     * before the call, so listOf("a", null) is sent as ["a"]. An empty list is passed through as
     * empty.
     */
    fun fetchFavorites(
        productIds: List<String?>? = null,
        folderIds: List<String?>? = null,
        favoriteIds: List<String?>? = null,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFavoritesList?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFavoritesList?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.fetchFavorites(productIds?.filterNotNull(), folderIds?.filterNotNull(), favoriteIds?.filterNotNull(), limit, cursor)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Filters folderIds like fetchFavorites. A null cursor is replaced with "0", whereas
     * fetchFavorites forwards a null cursor unchanged.
     */
    fun searchFavorites(
        folderIds: List<String?>? = null,
        query: String,
        sort: SearchPublisherSortBy,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFavoritesList?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFavoritesList?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.searchFavorites(folderIds?.filterNotNull(), query, sort, limit, cursor ?: "0")
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Success here does not require a body, since a removal response may carry no data.
     */
    fun removeFavorites(
        favoriteIds: List<String?>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<Boolean?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<Boolean?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.removeFavorites(favoriteIds.filterNotNull())
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            // A 204 reported as an error still counts as a successful removal.
            if (apiResponse != null && apiResponse.isSuccessful) {
                apiResponseMLD.postValue(apiResponse)
            } else if(apiResponse?.apiError?.code == 204){
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Both id and name filters drop null entries and stay null when omitted; the cursor is
     * forwarded as given, null included.
     */
    fun fetchFolders(
        folderIds: List<String?>? = null,
        folderNames: List<String?>? = null,
        sort: FetchPublisherSortBy,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFolders?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFolders?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.fetchFolders(folderIds?.filterNotNull(), folderNames?.filterNotNull(), sort, limit, cursor)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * A null cursor is sent as "0", matching searchFavorites.
     */
    fun searchFolders(
        folders: List<String?>? = null,
        query: String,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFolders?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFolders?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.searchFolders(folders?.filterNotNull(), query, limit, cursor ?: "0")
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Unlike removeFavorites, this has no special case for 204. Any response that is not
     * successful becomes an error. A successful one is accepted even without data.
     */
    fun removeFolders(
        folderIds: List<String?>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<Boolean?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<Boolean?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.removeFolders(folderIds.filterNotNull())
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Null folder ids are dropped, so a list of only nulls is sent as an empty list.
     */
    fun favoriteToFolders(
        favoriteId: String,
        folderIds: List<String?>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.favoriteToFolders(favoriteId, folderIds.filterNotNull())
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * The folder ids are already non-null here, so the list is forwarded without filtering.
     */
    fun productToFolders(
        productId: String,
        folderIds: List<String>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.productToFolders(productId, folderIds)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Same one-shot pattern; the response carries the created folder on success.
     */
    fun addFolder(
        folderName: String,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseAddFolder?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseAddFolder?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            pubV1ApiHelper.addFolder(folderName)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Goes through publisherFetchApiHelper rather than pubV1ApiHelper and requires a non-null body
     * for success.
     */
    fun fetchProducts(
        productIds: List<String>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProductList?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val apiResponseMLD =
            MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProductList?>?>(
                lifeCycleScope
            )
        val apiResponseData =
            publisherFetchApiHelper.fetchProducts(productIds)
        apiResponseMLD.addSource(apiResponseData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * Has no login or connectivity check. The caller subscribes, and so owns the subscription and
     * its disposal.
     */
    fun fetchProductsRx(productIds: List<String>): Single<ApiResponsePublisherProductList> {
        return publisherFetchApiHelper.fetchProductsRx(productIds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The callback is always invoked exactly once in the paths shown. It gets null when not logged
     * in or connected, null on any error, or the advertiser list on success. No schedulers are set
     * here, so the callback thread is whatever the helper's Single emits on.
     */
    fun fetchAdvertisersRx(runWhenDone: (ApiResponseAdvertiserList?) -> Unit) {
        if (!isLoggedInAndConnected()) {
            runWhenDone(null)
            return
        }
        val disposables = CompositeDisposable()
        pubV1ApiHelper.fetchAdvertisersRx()
            .subscribeBy(
                onError = {
                    runWhenDone(null)
                },
                onSuccess = {
                    runWhenDone(it)
                }).addTo(disposables)
    }

    /**
     * Forwards the first emission unchanged, with no success or data check. Error responses reach
     * observers as they came from the helper.
     */
    fun fetchInfluencerData(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<InfluencerData?>?>? {
        if (!isLoggedInAndConnected()) {
            return null
        }
        val influencerDataResponseML =
            MainThreadMediatorLiveData<ApiResponse<InfluencerData?>?>(lifeCycleScope)
        val influencerDataLiveData = publisherFetchApiHelper.fetchInfluencerData()
        influencerDataResponseML.addSource(influencerDataLiveData) {
            influencerDataResponseML.removeSource(influencerDataLiveData)
            influencerDataResponseML.postValue(it)
        }
        return influencerDataResponseML
    }

    /**
     * Gated by NetworkUtilities.isOnlineOrToast instead of the login check, so it returns null
     * only when offline.
     */
    fun fetchInfluencerDataRx(): Single<InfluencerData>? {
        if (!NetworkUtilities.isOnlineOrToast()) {
            return null
        }
        return publisherFetchApiHelper.fetchInfluencerDataRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fire-and-forget: it returns silently when not logged in, when there is no current user, or
     * when the id token or rsAccountId is blank. The fetch runs in common.CoroutineScope.ioScope,
     * not in any caller scope, so it outlives the caller.
     */
    fun loadBrandInsightsCommissionProfile() {
        if (!isLoggedInAndConnected()) return

        val user = User.currentUser ?: return
        val idToken = user.authToken?.id?.takeIf(String::isNotBlank) ?: return
        val accountId = user.rsAccountId?.takeIf(String::isNotBlank) ?: return

        common.CoroutineScope.ioScope.launch {
            try {
                val response = commonRepo.fetchCommissionProfile(accountId, idToken)
                if (response.responseCode == ResponseCode.Ok) {
                    // A null body loads an empty rule list into CommissionProfileStore. A non-Ok
                    // response leaves the store as it was.
                    CommissionProfileStore.load(response.data?.toCommissionRules() ?: emptyList())
                }
            } catch (cancellationException: CancellationException) {
                // Rethrown so coroutine cancellation propagates normally and is not logged as a
                // load failure.
                throw cancellationException
            } catch (throwable: Throwable) {
                Timber.w(throwable, "Failed to load brand insights commission profile")
            }
        }
    }

    /**
     * Has no login check and never returns null. Success still needs isSuccessful and a non-null
     * body.
     */
    fun fetchPublisherYtdEarnings(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseCommissionsByDate?>> {
        val apiResponseMLD = MainThreadMediatorLiveData<ApiResponse<ApiResponseCommissionsByDate?>>(lifeCycleScope)
        val apiResponseLiveData = publisherFetchApiHelper.getYtdCommissions()
        apiResponseMLD.addSource(apiResponseLiveData) { apiResponse ->
            apiResponseMLD.removeSource(apiResponseLiveData)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                apiResponseMLD.postValue(apiResponse)
            } else {
                apiResponseMLD.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
        return apiResponseMLD
    }

    /**
     * A blank id token posts an error at once, before any coroutine starts. Otherwise all pages
     * are fetched on Dispatchers.IO in the caller's scope, and the merged result is mapped with
     * toLegacyProductSummary.
     */
    fun fetchProductSummary(
        startDate: Long, endDate: Long, lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseProductSummary?>> {
        val summaryResponse = MainThreadMediatorLiveData<ApiResponse<ApiResponseProductSummary?>>(lifeCycleScope)
        val idToken = User.currentUser?.authToken?.id.orEmpty()
        if (idToken.isBlank()) {
            summaryResponse.postValue(
                ApiResponse.error(ApiError("Missing creator analytics id token")),
            )
            return summaryResponse
        }

        lifeCycleScope.launch(Dispatchers.IO) {
            try {
                val dailyProducts = fetchAllProductsSoldDaily(
                    startDate = startDate,
                    endDate = endDate,
                )
                // Null means there was no token or the very first page failed. A later page
                // failure still yields the partial data.
                if (dailyProducts != null) {
                    summaryResponse.postValue(ApiResponse.success(dailyProducts.toLegacyProductSummary()))
                } else {
                    summaryResponse.postValue(
                        ApiResponse.error(ApiError("Failed to fetch creator analytics product summary")),
                    )
                }
            } catch (t: Throwable) {
                // Cancellation of the caller's scope is rethrown, not posted as an error. Any
                // other throwable from paging or mapping becomes the same generic error value.
                if (t is CancellationException) throw t
                Timber.w(t, "Failed to map creator analytics product summary")
                summaryResponse.postValue(
                    ApiResponse.error(ApiError("Failed to fetch creator analytics product summary")),
                )
            }
        }
        return summaryResponse
    }

    /**
     * Blank arguments return Error with code 400 and make no network call. Exceptions from
     * getShopStats itself are not caught here and reach the suspend caller.
     */
    suspend fun fetchShopStats(idToken: String, profileId: String): ResponseDataObject<ShopStatsResponse?> {
        if (idToken.isBlank() || profileId.isBlank()) {
            return ResponseDataObject(
                ResponseCode.Error,
                ResponseDataSource.api,
                null,
                400,
            )
        }

        val responseString = api.shopStats
            .getShopStats(idToken, profileId)
        // A body that fails to decode becomes null. That null is reported as Error with code 404,
        // and a decoded body as Ok with 200.
        val response = try {
            format.decodeFromString(ShopStatsResponse.serializer(), responseString)
        } catch (_: SerializationException) {
            null
        }
        return ResponseDataObject(
            if (response == null) ResponseCode.Error else ResponseCode.Ok,
            ResponseDataSource.api,
            response,
            if (response == null) 404 else 200,
        )
    }

    /**
     * Returns the mediator immediately with no value. fetchProductEarningsJob runs on
     * Dispatchers.IO in the caller's scope and is handed the mediator and the date range to post
     * into.
     */
    fun fetchProductEarnings(
        startDate: Long, endDate: Long, lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseProductEarnings?>> {
        val summaryResponse = MainThreadMediatorLiveData<ApiResponse<ApiResponseProductEarnings?>>(lifeCycleScope)
        lifeCycleScope.launch(Dispatchers.IO) {
            fetchProductEarningsJob(
                summaryResponse = summaryResponse,
                startDate = startDate,
                endDate = endDate
            )
        }
        return summaryResponse
    }

    /**
     * When not logged in or not connected it returns without calling runWhenDone, so callers get
     * no callback at all. Otherwise runWhenDone is invoked on the ioScope coroutine, not on the
     * main thread. It receives null when the JSON cannot be parsed into UpdatePostResponse.
     */
    fun updateLtk(id: String, updateLtk: UpdatePostRequest, runWhenDone: (UpdatePostResponse?) -> Unit) {
        if (!isLoggedInAndConnected()) return
        common.CoroutineScope.ioScope.launch {
            val resultString = api.createPost
                .updatePost(updateLtk, id)
            val response: UpdatePostResponse? = UpdatePostResponse().fromJsonString(resultString)
            runWhenDone(response)
        }
    }

    /**
     * Same delivery rules as updateLtk: no callback when the gate fails, and the callback runs on
     * an IO coroutine. It fetches the post by id with the second argument fixed to false.
     */
    fun getLtk(id: String, runWhenDone: (UpdatePostResponse?) -> Unit) {
        if (!isLoggedInAndConnected()) return
        common.CoroutineScope.ioScope.launch {
            val resultString = api.createPost
                .getPost(id, false)
            val response: UpdatePostResponse? = UpdatePostResponse().fromJsonString(resultString)
            runWhenDone(response)
        }
    }

    /**
     * The mediator is bound to GlobalScope rather than a caller scope. The method returns null
     * when the helper throws or returns null. Otherwise it returns the mediator, which forwards
     * the first upload emission unchanged.
     */
    fun uploadMedia(
        timestamp: Long, imageTimestamp: Long, dest: String, localUri: Uri, postId: String?
    ): LiveData<ApiResponse<String?>?>? {
        Timber.d("upload: uploadMedia()")
        val resultSource = MainThreadMediatorLiveData<ApiResponse<String?>?>(GlobalScope)
        val result = try {
            ltkWebApiHelper.uploadMedia(timestamp, imageTimestamp, dest, localUri, postId)
        } catch (e: Exception) {
            postUploadError(resultSource)
            return null
        } catch (e: OutOfMemoryError) {
            postUploadError(resultSource)
            return null
        }
        if (result == null) {
            return null
        } else {
            resultSource.addSource(result) {
                resultSource.removeSource(result)
                resultSource.postValue(it)
            }
            return resultSource
        }
    }

    /**
     * Builds the response through the constructor with ERROR status, null data and a fixed
     * message, which is the same for memory and read failures.
     */
    private fun postUploadError(resultSource: MainThreadMediatorLiveData<ApiResponse<String?>?>) {
        resultSource.postValue(
            ApiResponse<String?>(
                ApiResponse.Status.ERROR, null, ApiError("Out of memory or read error")
            )
        )
    }

    /**
     * Calls the helper synchronously and returns its string on the calling thread. Any Exception
     * or OutOfMemoryError gives null. publicReadAcl defaults to true and is passed straight
     * through.
     */
    fun uploadMediaRx(
        timestamp: Long,
        imageTimestamp: Long,
        dest: String,
        localUri: Uri,
        postId: String?,
        publicReadAcl: Boolean = true
    ): String? {
        return try { ltkWebApiHelper.uploadMediaRx(timestamp, imageTimestamp, dest, localUri, postId, publicReadAcl) }
        catch (e: Exception) { null }
        catch (e: OutOfMemoryError) { null }
    }

    /**
     * Returns at once. The query is handled by fetchRecentlySearchedPublisherProductJob on
     * Dispatchers.IO, which receives this repository and the mediator to post into.
     */
    fun fetchRecentlySearchedPublisherProduct(
        query: String?,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts>?>?> {
        val summaryResponse =
            MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts>?>?>(
                lifeCycleScope
            )
        lifeCycleScope.launch(Dispatchers.IO) {
            fetchRecentlySearchedPublisherProductJob(
                query = query,
                repository = this@PublisherFlowRepository,
                summaryResponse = summaryResponse
            )
        }
        return summaryResponse
    }

    /**
     * Inserts on Dispatchers.IO, then posts a one-element success list holding the inserted item.
     * If insert throws, nothing is posted, because the exception leaves the coroutine before
     * postValue.
     */
    fun addRecentlySearchedPublisherProduct(
        query: RecentlySearchedPublisherProducts,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts?>?>> {
        val summaryResponse =
            MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts?>?>>(
                lifeCycleScope
            )
        lifeCycleScope.launch(Dispatchers.IO) {
            appDatabase.recentlySearchedPublisherProductDao.insert(query)
            summaryResponse.postValue(ApiResponse.success(listOf(query)))
        }
        return summaryResponse
    }

    /**
     * Same as addRecentlySearchedPublisherProduct but writes to the folders-and-favorites DAO.
     */
    fun addRecentlySearchedFoldersAndFavorites(
        query: RecentlySearchedFoldersAndFavorites,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites?>?>> {
        val summaryResponse =
            MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites?>?>>(
                lifeCycleScope
            )
        lifeCycleScope.launch(Dispatchers.IO) {
            appDatabase.recentlySearchedFoldersAndFavoritesDao.insert(query)
            summaryResponse.postValue(ApiResponse.success(listOf(query)))
        }
        return summaryResponse
    }

    /**
     * Removes by the query string. The success value is a new RecentlySearchedPublisherProducts
     * built from that string, not the stored row.
     */
    fun removeRecentlySearchedPublisherProduct(
        query: String,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts?>?>> {
        val summaryResponse =
            MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts?>?>>(
                lifeCycleScope
            )
        lifeCycleScope.launch(Dispatchers.IO) {
            appDatabase.recentlySearchedPublisherProductDao.remove(query)
            summaryResponse.postValue(ApiResponse.success(listOf(RecentlySearchedPublisherProducts(query))))
        }
        return summaryResponse
    }

    /**
     * Mirrors removeRecentlySearchedPublisherProduct for the folders-and-favorites table, posting
     * a new item built from the query.
     */
    fun removeRecentlySearchedFoldersAndFavorites(
        query: String,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites?>?>> {
        val summaryResponse =
            MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites?>?>>(
                lifeCycleScope
            )
        lifeCycleScope.launch(Dispatchers.IO) {
            appDatabase.recentlySearchedFoldersAndFavoritesDao.remove(query)
            summaryResponse.postValue(ApiResponse.success(listOf(RecentlySearchedFoldersAndFavorites(query))))
        }
        return summaryResponse
    }

    /**
     * Like the other retailer-rule Singles below, it subscribes on the IO scheduler, delivers on
     * the main thread and has no login check.
     */
    fun getRetailLinkContext(url: String, dom: String): Single<ApiResponseRetailLinkContext> {
        return pubV1ApiHelper.getRetailLinkContext(url, dom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRetailerRulesProduct(
        url: String,
        dom: String
    ): Single<ApiResponseRetailerRulesProduct> {
        return pubV1ApiHelper.getRetailerRulesProduct(url, dom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRetailerRulesRule(ruleId: String): Single<ApiResponseRetailerRulesRule> {
        return pubV1ApiHelper.getRetailerRulesRule(ruleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * All three selector lists and the domain are forwarded in the helper's parameter order, which
     * differs from the order of this method's parameters.
     */
    fun setRetailerRulesRule(
        priceSelectors: List<String>,
        domain: String,
        productNameSelectors: List<String>,
        imageUrlSelectors: List<String>
    ): Single<ApiResponseRetailerRulesRule> {
        return pubV1ApiHelper.setRetailerRulesRule(
            priceSelectors,
            domain,
            productNameSelectors,
            imageUrlSelectors
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Gives module-internal callers access to the private pager below without changing its
     * behaviour.
     */
    internal suspend fun fetchProductsSoldDaily(
        startDate: Long,
        endDate: Long,
    ): DailyProductsSoldResponse? =
        fetchAllProductsSoldDaily(
            startDate = startDate,
            endDate = endDate,
        )

    /**
     * Returns null when the current user has no non-blank id token, or when the first page fails.
     * Dates are converted with DateConverter, pages of 500 are requested, and days from every page
     * are collected. The loop stops on a failed page, on an exhausted or repeated cursor, or after
     * 100 pages.
     */
    private suspend fun fetchAllProductsSoldDaily(
        startDate: Long,
        endDate: Long,
    ): DailyProductsSoldResponse? {
        val accessToken = User.currentUser?.authToken?.id
            ?.takeIf(String::isNotBlank)
            ?: return null
        val fromDate = DateConverter.toDate(startDate)
        val toDate = DateConverter.toDate(endDate)
        val days = mutableListOf<DailyProductsSoldDay>()
        // Stays "USD" only if every page reports a blank currency. Otherwise it holds the last
        // non-blank value.
        var currency = "USD"
        // Overwritten by each page rather than summed, so it ends as the last successful page's
        // count.
        var count = 0
        // Holds the raw next value of the last successful page, returned in the result, while
        // cursor tracks the value actually requested.
        var next: String? = "0"
        var cursor = "0"

        // Start at cursor "0" and follow the cursors returned by the server until none is left
        // or the page cap is reached.
        var page = commonRepo.modernCreatorAnalyticsRepo.fetchProductsSoldDaily(
            idToken = accessToken,
            start = fromDate,
            end = toDate,
            limit = 500,
            next = cursor,
        )
        var pageCount = 0
        val maxPages = 100

        while (true) {
            val response = page.data
            // For example, if page 3 fails after two good pages, it logs page=3 with the cursor
            // used and returns the days from pages 1 and 2.
            if (page.responseCode != ResponseCode.Ok || response == null) {
                Timber.w(
                    "fetchAllProductsSoldDaily failed after page=%s next=%s code=%s message=%s",
                    pageCount + 1,
                    cursor,
                    page.responseCode,
                    page.responseMessage,
                )
                // A failure before any day was collected is treated as a total failure rather than
                // an empty result.
                if (days.isEmpty()) return null
                break
            }

            days += response.days
            currency = response.currency.ifBlank { currency }
            count = response.count
            next = response.next
            pageCount += 1

            // The loop ends when next is null, blank, "0" or equal to the cursor just used. For
            // example, if the request with cursor "abc" returns next "abc", it stops instead of
            // refetching the same page forever.
            val nextCursor = response.next
                ?.takeIf { it.isNotBlank() && it != "0" && it != cursor }
                ?: break

            // Checked after the page's days are added, so at most 100 requests are made and all
            // 100 pages' days are kept when the cap is hit.
            if (pageCount >= maxPages) {
                Timber.w(
                    "fetchAllProductsSoldDaily hit page cap=%s next=%s",
                    maxPages,
                    nextCursor,
                )
                break
            }

            // Only a cursor that passed the checks above is requested, so every request after the
            // first uses a new, non-"0" cursor.
            cursor = nextCursor
            page = commonRepo.modernCreatorAnalyticsRepo.fetchProductsSoldDaily(
                idToken = accessToken,
                start = fromDate,
                end = toDate,
                limit = 500,
                next = cursor,
            )
        }

        // next falls back to "0" when the last page returned none. The days gathered from all
        // pages go through mergeByDate before the response is built.
        return DailyProductsSoldResponse(
            currency = currency,
            count = count,
            next = next ?: "0",
            days = days.mergeByDate(),
        )
    }
}
