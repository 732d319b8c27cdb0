/*
 * Each recommendation entry carries only a profile id; the list and the id default to empty when
 * their keys are absent.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore.model

import com.google.gson.annotations.SerializedName

/**
 * Creators similar to the given ones, best first.
 */
class SimilarProfileRecommendations {
    @SerializedName("similar_profile_recommendations")
    var similarProfileRecommendations: List<SimilarProfile> = emptyList()

    class SimilarProfile {
        @SerializedName("profile_id")
        var profileId: String = ""
    }
}
