/*
 * Gson-mapped response that parses the recommendation_profile object into the RecommendationId
 * held in the field id.
 */
package com.cyrorio.liketoknowit.onboarding.models

import com.google.gson.annotations.SerializedName

class RecommendationProfileResponse (
        @SerializedName("recommendation_profile") val id: RecommendationId
)
