/*
 * Gson fills both fields from the snake_case JSON keys; a missing key leaves the field null.
 */
package com.cyrorio.liketoknowit.publishers

import com.google.gson.annotations.SerializedName

/**
 * One entry of the profile recommendations endpoint.
 */
class RecommendedProfile {
    @SerializedName("profile_id")
    var profileId: String? = null

    @SerializedName("reason")
    var reason: String? = null
}
