/*
 * Wraps PublishersFetcher calls for recommended profiles, onboarding content, onboarding profile
 * saving and product reviews. The Rx methods subscribe on the IO scheduler and deliver on the
 * Android main thread. The LiveData methods attach the fetcher's source to a
 * MainThreadMediatorLiveData bound to the caller's scope and detach it on its first emission, so
 * each returned LiveData carries a single result.
 */
package com.cyrorio.liketoknowit.featureflag.repository

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.ApiResponseOnboarding
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.onboarding.models.OnboardingProfileInfo
import com.cyrorio.liketoknowit.onboarding.models.RecommendationProfileResponse
import com.cyrorio.liketoknowit.publishers.api.PublishersFetcher
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDeltaLegacy
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope

class RecommendationRepository(
    private val publishersFetcher: PublishersFetcher
): AbstractRepository() {
    fun fetchRecommendedPublishers(
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDeltaLegacy>?> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDeltaLegacy>?>(
            lifeCycleScope
        )
        val source = publishersFetcher.fetchRecommendedPublishersLegacy()
        resultSource.addSource(
            source
        ) { response ->
            resultSource.removeSource(source)
            // The response is repackaged into a fresh RecommendedProfilesDeltaLegacy and always
            // posted as a success. A null response or missing data passes null to both setters,
            // and the fetcher's own status is not carried over.
            val recommendedProfilesDeltaLegacy = RecommendedProfilesDeltaLegacy().also {
                it.setProfiles(response?.data?.getProfiles())
                it.setRecommendedProfiles(response?.data?.getRecommendedProfiles())
            }

            resultSource.postValue(
                ApiResponse.success(
                    recommendedProfilesDeltaLegacy, null
                )
            )
        }
        return resultSource
    }

    fun fetchRecommendedPublishers(
        limit: Int
    ): Single<RecommendedProfilesDeltaLegacy> {
        // limit is passed as defaultCount. subscribeOn(Schedulers.io()) runs the request off the
        // main thread, and observeOn delivers both success and error on the main thread, so
        // subscribers can update views directly.
        return publishersFetcher.fetchRecommendedPublishersRx(
            defaultCount = limit
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchOnboardingPostsAndCreatorsRx(
    ): Single<ApiResponseOnboarding> {
        return publishersFetcher.fetchOnboardingPostsAndCreatorsRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveOnboardingProfileInfo(
        info: OnboardingProfileInfo,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<RecommendationProfileResponse>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<RecommendationProfileResponse>>(
            lifeCycleScope
        )
        // The source is detached after its first emission, like the recommended publishers fetch.
        val source = publishersFetcher.saveOnboardingProfileInfo(info)
        resultSource.addSource(source) { response ->
            resultSource.removeSource(source)
            // Unlike the recommended publishers fetch, the response is forwarded unchanged,
            // whatever its status.
            resultSource.postValue(response)
        }
        return resultSource
    }

    fun fetchProductReviewsRx(
        ids: Array<String>
    ): Single<ApiResponseReviews> {
        // ids is passed to the fetcher as sweepids, with the same threading as the other Rx
        // methods.
        return publishersFetcher.fetchProductReviewsRx(
            sweepids = ids
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
