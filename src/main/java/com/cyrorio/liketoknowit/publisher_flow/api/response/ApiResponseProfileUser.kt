package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The link between a profile and a user, as made or removed by the ltk-web API.
 */
data class ApiResponseProfileUser(
    @SerializedName("profile_user") var profileUser: ProfileUser? = null
) : Serializable
