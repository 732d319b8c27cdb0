/*
 * Backs a creator performance screen by loading year-to-date earnings, a product summary, product
 * earnings, shop-stat totals and the three most recent published posts for the current creator.
 * The repository-backed requests follow one pattern: the result holder is switched to the caller's
 * scope with changeScope, the repository's source is added to the holder, and the source is
 * removed on its first emission, so each call produces one posted value. Shop stats and recent
 * posts instead launch on the shared common.CoroutineScope.ioScope. Both of those resolve the
 * profile id through resolveCreatorProfileId, which falls back from an explicit id to the
 * configured id and then to the user's profiles.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.app.Application

import androidx.lifecycle.viewModelScope

import api.posts.Posts

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseCommissionsByDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtks
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductEarnings
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductSummary
import com.cyrorio.liketoknowit.publisher_flow.api.response.CommissionSummary
import com.cyrorio.liketoknowit.publisher_flow.api.response.ProductSummary
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.utilities.mappers.toLtkDataLtks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import models.ShopStatsResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class PerformanceViewModel(application: Application) : RsViewModel<CommissionSummary>(application), KoinComponent {
    /**
     * Koin's inject() is lazy, so the repository and fetcher are resolved on first use rather than
     * at construction.
     */
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val ltksFetcher: LtksFetcher by inject()

    /**
     * Each holder receives exactly one post per matching fetch call, whether that call succeeds or
     * fails, with one exception: getRecentPublishedLtks posts nothing when no profile id resolves.
     */
    var resultProductSummary: MainThreadMediatorLiveData<ProductSummary?> = MainThreadMediatorLiveData(viewModelScope)
    var resultYtdEarnings: MainThreadMediatorLiveData<ApiResponse<CommissionSummary?>> = MainThreadMediatorLiveData(viewModelScope)
    var resultRecentLtks: MainThreadMediatorLiveData<ApiResponseLtks> = MainThreadMediatorLiveData(viewModelScope)
    var resultProductEarnings: MainThreadMediatorLiveData<ApiResponseProductEarnings> = MainThreadMediatorLiveData(viewModelScope)

    // Shop stats totals
    private val _totalLikes = MutableStateFlow(0)
    /**
     * The totals start at zero and are reset to zero when getShopStats has no user or profile id;
     * only this class writes the private flows.
     */
    val totalLikes: StateFlow<Int> = _totalLikes
    private val _totalCommission = MutableStateFlow(0.0)
    val totalCommission: StateFlow<Double> = _totalCommission
    private val _totalEmails = MutableStateFlow(0)
    val totalEmails: StateFlow<Int> = _totalEmails

    fun getPublisherYtdEarnings(lifeCycleScope: CoroutineScope) {
        resultYtdEarnings.changeScope(lifeCycleScope)
        val data = publisherFlowRepository.fetchPublisherYtdEarnings(lifeCycleScope)
        // The source is removed inside its own observer, so later emissions from the same
        // repository LiveData are ignored and repeated calls do not stack observers.
        resultYtdEarnings.addSource(data) { response ->
            resultYtdEarnings.removeSource(data)

            if (response?.isSuccessful == true && response.data != null) {
                // Only the summary of the commissions-by-date payload is forwarded; the holder
                // sees success or an error carrying null.
                val summary = (response.data as ApiResponseCommissionsByDate).summary
                resultYtdEarnings.postValue(ApiResponse.success(summary))
            } else {
                resultYtdEarnings.postValue(ApiResponse.error(null))
            }
        }
    }

    fun getProductsSummary(startDate: Long, endDate: Long, lifeCycleScope: CoroutineScope) {
        resultProductSummary.changeScope(lifeCycleScope)
        val data = publisherFlowRepository.fetchProductSummary(
            startDate,
            endDate,
            lifeCycleScope
        )
        resultProductSummary.addSource(data) { response ->
            resultProductSummary.removeSource(data)

            if (response?.isSuccessful == true && (response.data as ApiResponseProductSummary?)?.results?.summary != null) {
                var summary: ProductSummary? = null
                if (response.data is ApiResponseProductSummary) {
                    val apiResponse = response.data as ApiResponseProductSummary
                    summary = apiResponse.results?.summary?.firstOrNull()
                }
                summary = summary ?: ProductSummary()
                resultProductSummary.postValue(summary)
            } else {
                // A null value tells observers the request failed or returned no summary list, as
                // distinct from an empty default summary.
                resultProductSummary.postValue(null)
            }
        }
    }

    fun getShopStats(profileId: String) {
        // Prefer the creator's profile id when available.
        val creatorProfileId = resolveCreatorProfileId(profileId)
        // Both ids must be non-blank before any request is made; otherwise all three totals drop
        // to zero immediately.
        val creatorUserId = User.currentUser?.authToken?.id ?: ""
        if (creatorUserId.isBlank() || creatorProfileId.isBlank()) {
            _totalLikes.value = 0
            _totalCommission.value = 0.0
            _totalEmails.value = 0
            return
        }
        common.CoroutineScope.ioScope.launch {
            val response = publisherFlowRepository.fetchShopStats(creatorUserId, creatorProfileId)
            // When the response has no data, the totals keep whatever values they held before, and
            // each missing stat field counts as zero.
            response.data?.let {
                val shopStats = response.data as ShopStatsResponse
                val likes = shopStats.shopStats?.likes ?: 0
                val emails = shopStats.shopStats?.emails ?: 0
                val earnings = shopStats.shopStats?.userCommissions ?: 0.0
                _totalLikes.value = likes
                _totalCommission.value = earnings
                _totalEmails.value = emails
            }
        }
    }

    /**
     * Fetch the last 3 published posts from the V3 Posts API.
     */
    fun getRecentPublishedLtks(lifeCycleScope: CoroutineScope) {
        // The holder is rebound to the caller's scope, but the request itself runs on ioScope.
        resultRecentLtks.changeScope(lifeCycleScope)

        common.CoroutineScope.ioScope.launch {
            val creatorProfileId = resolveCreatorProfileId()
            // With no resolvable profile the coroutine returns without posting, so observers keep
            // their previous value.
            if (creatorProfileId.isBlank()) return@launch

            try {
                val response = ltksFetcher.getPostsFromV3PostsApi(
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS
                    ),
                    profiles = listOf(creatorProfileId),
                    limit = 3,
                    state = "published"
                )

                val ltkData = response?.toLtkDataLtks()
                if (response != null && ltkData != null) {
                    // Media objects are converted with toLegacy; a missing list becomes empty, so
                    // the posted result always has both lists.
                    val mediaObjects = response.mediaObjects?.map { it.toLegacy() } ?: mutableListOf()
                    resultRecentLtks.postValue(ApiResponseLtks(ltkData, mediaObjects))
                } else {
                    resultRecentLtks.postValue(ApiResponseLtks(emptyList(), emptyList()))
                }
            } catch (e: Exception) {
                // Any exception is logged at debug level, and the same empty result used for a
                // missing response is posted.
                Timber.d("getRecentPublishedLtks -> Error: ${e.message}")
                resultRecentLtks.postValue(ApiResponseLtks(emptyList(), emptyList()))
            }
        }
    }

    /**
     * Resolve the creator's profile id deterministically.
     *
     * Preference order:
     * 1) explicit [preferredProfileId]
     * 2) [PublisherFlowConfig.currentProfileId]
     * 3) creator profiles from the authenticated user
     */
    private fun resolveCreatorProfileId(preferredProfileId: String? = null): String {
        // Surrounding whitespace is trimmed, so " abc " is returned as "abc", and a value made
        // only of spaces falls through to the next option.
        val preferred = preferredProfileId?.trim().orEmpty()
        if (preferred.isNotBlank()) return preferred

        val config = PublisherFlowConfig.currentProfileId?.trim().orEmpty()
        val profiles = User.currentUser?.influencerData?.profiles ?: emptyList()

        if (config.isNotBlank()) {
            // The configured id is matched case-insensitively and the profile's own spelling is
            // returned; config "ABC" with a profile "abc" yields "abc", while an unmatched config
            // is returned unchanged.
            return profiles.firstOrNull { it.id.equals(config, ignoreCase = true) }?.id ?: config
        }

        // Without a configured id, the last profile with a non-blank id wins; with no such profile
        // the empty string signals "unresolved" to callers.
        return profiles.lastOrNull { !it.id.isNullOrBlank() }?.id ?: ""
    }

    /**
     * Fetch product earnings for the given date range.
     */
    fun getProductEarnings(startDate: Long, endDate: Long, lifeCycleScope: CoroutineScope) {
        resultProductEarnings.changeScope(lifeCycleScope)
        val data = publisherFlowRepository.fetchProductEarnings(
            startDate,
            endDate,
            lifeCycleScope
        )
        // This uses the same one-shot addSource/removeSource pattern as the earnings and summary
        // calls.
        resultProductEarnings.addSource(data) { response ->
            resultProductEarnings.removeSource(data)

            if (response?.isSuccessful == true && response.data != null) {
                val productEarnings = response.data as ApiResponseProductEarnings
                resultProductEarnings.postValue(productEarnings)
            } else {
                // On failure an empty earnings list is posted rather than null, so observers
                // always receive a usable object.
                resultProductEarnings.postValue(ApiResponseProductEarnings(emptyList()))
            }
        }
    }

}
