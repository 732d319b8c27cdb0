/*
 * Retrofit definition of the recommendation endpoints; each call carries the token in the
 * Authorization header. A path often appears twice, once returning LiveData wrapped in ApiResponse
 * and once returning an Rx Single.
 */
package com.cyrorio.liketoknowit.publishers.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.ApiResponseOnboarding
import com.cyrorio.liketoknowit.ltkviewer.followmore.model.SimilarProfileRecommendations
import io.reactivex.Single
import com.cyrorio.liketoknowit.onboarding.models.OnboardingProfileInfo
import com.cyrorio.liketoknowit.onboarding.models.RecommendationProfileResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Creator recommendations (v1 gateway).
 */
interface RecommendationsApiClient {
    /**
     * A null limit is left out of the URL, so the server's default count applies.
     */
    @GET("recommendations/ltk_profile_recommendations/")
    fun fetchRecommendedProfiles(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int?,
    ): LiveData<ApiResponse<RecommendedProfilesDelta>>

    @GET("recommendations/ltk_profile_recommendations/")
    fun fetchRecommendedProfilesRx(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int?,
    ): Single<RecommendedProfilesDelta>

    /**
     * The older endpoint, answering with its own type, RecommendedProfilesDeltaLegacy.
     */
    @GET("recommended_profiles/")
    fun fetchRecommendedProfilesLegacy(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int?,
    ): LiveData<ApiResponse<RecommendedProfilesDeltaLegacy>>

    @GET("recommended_profiles/")
    fun fetchRecommendedProfilesLegacyRx(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int?,
    ): Single<RecommendedProfilesDeltaLegacy>

    /**
     * Each id is sent as its own parameter, e.g. profile_ids[]=a&profile_ids[]=b.
     */
    @GET("recommendations/similar_profile_recommendations/")
    fun fetchSimilarProfilesRecommendations(
        @Header("Authorization") token: String?,
        @Query("profile_ids[]") profileIds: List<String>,
    ): Single<SimilarProfileRecommendations>

    @GET("recommendations/onboarding/")
    fun fetchOnboardingPostsAndCreatorsRx(
        @Header("Authorization") token: String?,
    ): Single<ApiResponseOnboarding>

    /**
     * The only write here: the body is serialized by the client's converter and posted.
     */
    @POST("recommendations/recommendation_profile/")
    fun saveOnboardingProfileInfo(
        @Header("Authorization") token: String?,
        @Body info: OnboardingProfileInfo,
    ): LiveData<ApiResponse<RecommendationProfileResponse>>
}
