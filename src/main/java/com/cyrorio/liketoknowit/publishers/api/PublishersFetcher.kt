/*
 * Wraps the profile and recommendation clients from ClientFactory so callers need not pass a
 * token. Every method adds the inherited authorizationToken and returns what the client returns:
 * LiveData from the plain clients and Singles from the Rx clients. Nothing is cached or retried
 * here.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.cyrorio.liketoknowit.onboarding.models.OnboardingProfileInfo
import com.cyrorio.liketoknowit.onboarding.models.RecommendationProfileResponse
import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.ApiResponseOnboarding
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.ltkviewer.followmore.model.SimilarProfileRecommendations
import io.reactivex.Single

/**
 * Reads creator profiles and creator recommendations. Profiles can be read signed out.
 */
class PublishersFetcher(context: Context) : BaseApiFetcher<Publishers>(context) {

    /**
     * Sends all ids in one request; Publishers filters out blocked creators when its profiles are
     * read.
     */
    fun fetchPublishersByIds(ids: Array<String>): LiveData<ApiResponse<Publishers>> =
        ClientFactory.publishersApiClient.fetchPublishersByIds(authorizationToken, ids)

    /**
     * The same request as a Single, for RxJava callers.
     */
    fun fetchPublishersByIdsRx(ids: Array<String>): Single<Publishers> =
        ClientFactory.publishersApiClientRx.fetchPublishersByIdsRx(authorizationToken, ids)

    /** LTKs of recently joined creators, continuing after [meta]'s last id. */
    fun fetchRecentlyJoinedPublishers(meta: Meta?): LiveData<ApiResponse<LtksMainDelta>> =
        ClientFactory.publishersApiClient.fetchRecentlyJoinedPublishers(authorizationToken, meta?.lastId, PAGE_SIZE)

    /**
     * The limit is null, so Retrofit leaves the query out and the server picks the count; the Rx
     * version below does the same.
     */
    fun fetchRecommendedPublishers(): LiveData<ApiResponse<RecommendedProfilesDelta>> =
        ClientFactory.recommendationsApiClient.fetchRecommendedProfiles(authorizationToken, null)

    fun fetchRecommendedPublishersRx(): Single<RecommendedProfilesDelta> =
        ClientFactory.recommendationsApiClientRx.fetchRecommendedProfilesRx(authorizationToken, null)

    /**
     * Uses the older recommended_profiles endpoint, whose answer has its own type,
     * RecommendedProfilesDeltaLegacy.
     */
    fun fetchRecommendedPublishersLegacy(): LiveData<ApiResponse<RecommendedProfilesDeltaLegacy>> =
        ClientFactory.recommendationsApiClient.fetchRecommendedProfilesLegacy(authorizationToken, null)

    /** At most [defaultCount] recommended creators. */
    fun fetchRecommendedPublishersRx(defaultCount: Int): Single<RecommendedProfilesDeltaLegacy> =
        ClientFactory.recommendationsApiClientRx.fetchRecommendedProfilesLegacyRx(authorizationToken, defaultCount)

    /**
     * Each id becomes its own profile_ids[] query parameter.
     */
    fun fetchSimilarProfilesRecommendations(profileIds: List<String>): Single<SimilarProfileRecommendations> =
        ClientFactory.recommendationsApiClientRx.fetchSimilarProfilesRecommendations(authorizationToken, profileIds)

    /**
     * Sends only the token, with no other parameters.
     */
    fun fetchOnboardingPostsAndCreatorsRx(): Single<ApiResponseOnboarding> =
        ClientFactory.recommendationsApiClientRx.fetchOnboardingPostsAndCreatorsRx(authorizationToken)

    /** Sends the onboarding answers (age, gender, categories) to the recommendation profile. */
    fun saveOnboardingProfileInfo(info: OnboardingProfileInfo): LiveData<ApiResponse<RecommendationProfileResponse>> =
        ClientFactory.recommendationsApiClient.saveOnboardingProfileInfo(authorizationToken, info)

    /**
     * Reviews come from the Rx profiles client, not from the recommendations client.
     */
    fun fetchProductReviewsRx(sweepids: Array<String>): Single<ApiResponseReviews> =
        ClientFactory.publishersApiClientRx.fetchProductReviewsRx(authorizationToken, sweepids)

    companion object {
        // Page length of the recently joined LTKs, sent as limit.
        private const val PAGE_SIZE = 20
    }
}
