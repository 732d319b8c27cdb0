package com.cyrorio.liketoknowit.compose.onboardingoverhaul.api

import com.google.gson.annotations.SerializedName

/**
 * A section of the onboarding data (its "onboarding" list), e.g. the quiz or the creators shown.
 */
data class Onboarding(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("ltk_ids")
    var ltkIds: List<String>? = null,
)
