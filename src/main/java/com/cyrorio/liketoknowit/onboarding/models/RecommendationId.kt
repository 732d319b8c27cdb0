/*
 * Gson-mapped wrapper for a recommendation id read from the JSON key id; it is empty by default.
 */
package com.cyrorio.liketoknowit.onboarding.models

import com.google.gson.annotations.SerializedName

class RecommendationId(
        @SerializedName("id") val id: String = ""
)
